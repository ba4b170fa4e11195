/*
 * Scores a masked QR module matrix, held as array[y][x] with 1 as dark, using four separate
 * penalty measures; a higher score means more long runs, solid 2x2 blocks, finder-like sequences
 * or dark/light imbalance. isMaskBitSet decides, cell by cell, whether a mask pattern applies. No
 * state is shared between the methods.
 */
package com.qr.mask;

import com.google.zxing.qrcode.encoder.ByteMatrix;

final class QrMaskPenalty {
   /**
    * Adds the row pass and the column pass of the run penalty; block, finder and balance penalties
    * are not part of this sum.
    */
   static int totalPenalty(ByteMatrix matrixWithMask) {
      return computeLineRunPenalty(matrixWithMask, true) + computeLineRunPenalty(matrixWithMask, false);
   }

   /**
    * With lineBased true, i walks rows and j walks x; with false, the array indices swap so
    * columns are walked. A run of k equal cells adds k - 5 + 3, so a run of 5 costs 3 and a run of
    * 7 costs 5.
    */
   private static int computeLineRunPenalty(ByteMatrix matrixWithMask, boolean lineBased) {
      int n = lineBased ? matrixWithMask.getHeight() : matrixWithMask.getWidth();
      int defaultIndex = lineBased ? matrixWithMask.getWidth() : matrixWithMask.getHeight();
      byte[][] array = matrixWithMask.getArray();

      int penalty = 0;
      for (int i = 0; i < n; i++) {
         byte value = -1;
         int k = 0;
         for (int j = 0; j < defaultIndex; j++) {
            byte v = lineBased ? array[i][j] : array[j][i];
            if (v == value) {
               ++k;
            } else {
               // A run is scored when a different value ends it, before the counter restarts at 1
               // for the new value.
               if (k >= 5) {
                  penalty += k - 5 + 3;
               }
               value = v;
               k = 1;
            }
         }
         // The run still open at the end of the line is scored here.
         if (k > 5) {
            penalty += k - 5 + 3;
         }
      }
      return penalty;
   }

   /**
    * Returns true when the pattern's formula gives 0. Example: pattern 0 at x=1, y=2 gives 3 & 1 =
    * 1, so false. Any pattern outside 0..7 throws.
    */
   static boolean isMaskBitSet(int maskPattern, int x, int y) {
      int value;
      switch (maskPattern) {
      case 0:
         value = (y + x) & 1;
         break;
      case 1:
         value = (y) & 1;
         break;
      case 2:
         value = (x % 3);
         break;
      case 3:
         value = (x + y) % 3;
         break;
      case 4:
         value = ((y >>> 1) + (x / 3)) & 1;
         break;
      case 5:
         // The sum is compared with 0 directly, so x*y = 6 gives 0 + 0 and sets the bit, while x*y
         // = 4 gives 1 + 0 and does not.
         value = (x * y % 3) + (x * y & 1);
         break;
      case 6:
         value = ((x * y % 3) + (x * y & 1)) & 1;
         break;
      case 7:
         value = (((x * y) % 3) + ((x + y) & 1)) & 1;
         break;
      default:
         throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
      }
      return value == 0;
   }

   /**
    * Each 2x2 window of equal cells counts once, even where windows overlap, and each is weighted
    * by 3. A 3x3 area of one colour holds four windows and adds 12. The loops stop one short of
    * the edges so x+1 and y+1 stay in range.
    */
   static int blockPenalty(ByteMatrix matrix) {
      byte[][] values = matrix.getArray();
      int h = matrix.getWidth();
      int n = matrix.getHeight();
      int penalty = 0;
      for (int y = 0; y < n - 1; y++) {
         for (int x = 0; x < h - 1; x++) {
            byte value = values[y][x];
            if (value == values[y][x + 1] && value == values[y + 1][x] && value == values[y + 1][x + 1]) {
               penalty++;
            }
         }
      }
      return 3 * penalty;
   }

   /**
    * Adds 40 for each 1,0,1,1,1,0,1 sequence, horizontal or vertical, that has four 0 cells
    * directly after it or directly before it. The bounds checks keep every index inside the
    * matrix.
    */
   static int finderPatternPenalty(ByteMatrix matrix) {
      byte[][] value = matrix.getArray();
      int h = matrix.getWidth();
      int n = matrix.getHeight();
      int penalty = 0;
      for (int y = 0; y < n; y++) {
         for (int x = 0; x < h; x++) {
            if (x + 6 < h && value[y][x] == 1 && value[y][x + 1] == 0 && value[y][x + 2] == 1 && value[y][x + 3] == 1
                  && value[y][x + 4] == 1 && value[y][x + 5] == 0 && value[y][x + 6] == 1
                  && ((x + 10 < h && value[y][x + 7] == 0 && value[y][x + 8] == 0 && value[y][x + 9] == 0
                        && value[y][x + 10] == 0) || (x - 4 >= 0 && value[y][x - 1] == 0 && value[y][x - 2] == 0
                              && value[y][x - 3] == 0 && value[y][x - 4] == 0))) {
               penalty += 40;
            }
            if (y + 6 < n && value[y][x] == 1 && value[y + 1][x] == 0 && value[y + 2][x] == 1 && value[y + 3][x] == 1
                  && value[y + 4][x] == 1 && value[y + 5][x] == 0 && value[y + 6][x] == 1
                  && ((y + 10 < n && value[y + 7][x] == 0 && value[y + 8][x] == 0 && value[y + 9][x] == 0
                        && value[y + 10][x] == 0) || (y - 4 >= 0 && value[y - 1][x] == 0 && value[y - 2][x] == 0
                              && value[y - 3][x] == 0 && value[y - 4][x] == 0))) {
               penalty += 40;
            }
         }
      }
      return penalty;
   }

   /**
    * The dark share's distance from one half is scored in 5 percent steps worth 10 each. With 75
    * percent dark, |0.75 - 0.5| * 20 = 5, giving 50. The cast truncates, so anything within 5
    * percent of half scores 0.
    */
   static int balancePenalty(ByteMatrix matrix) {
      byte[][] values = matrix.getArray();
      int h = matrix.getWidth();
      int n = matrix.getHeight();
      int numDarkCells = 0;
      for (int y = 0; y < n; y++) {
         byte[] values2 = values[y];
         for (int x = 0; x < h; x++) {
            if (values2[x] == 1) {
               numDarkCells++;
            }
         }
      }
      int numTotalCells = matrix.getHeight() * matrix.getWidth();
      double darkRatio = (double) numDarkCells / numTotalCells;
      // For an empty matrix the ratio is 0/0 = NaN, and casting NaN to int yields 0.
      return ((int) (Math.abs(darkRatio - 0.5) * 20.0)) * 10;
   }
}
