/*
 * Computes the card rectangles of a photo collage inside a width by height area. layout picks a
 * builder by style, the number of photos from one to five, and the builder places that many cards
 * according to variant. Each builder derives an outer margin and a gutter, fills parallel left,
 * top, right and bottom arrays, and turns each index into a CollageCard. Unless noPhotos is set,
 * card i then takes the path and bounds of photos[i]. In builders that switch on variant, a value
 * without a case leaves the arrays at zero, so every card gets all four edges zero.
 */
package com.belronix.apps.collage;

import com.app.cache.BaseRect;

public class CollageLayout
{
	/**
	 * Source picture for one card; its path and the bounds it inherits from BaseRect are copied
	 * onto the card at the same index.
	 */
	public class Photo extends BaseRect
	{
		String path;
	}
	
	/**
	 * The switch has only a default branch, so this returns null for every style.
	 */
	public int[] getOffsets()
	{
		switch (style)
		{
			default:
				return null;
		}
	}
	
	/**
	 * Ignores variant and places one card covering the whole area, inset by the margin on every
	 * side.
	 */
	private CollageCard[] buildOne(int variant, int width, int height, boolean noPhotos)
	{
		CollageCard cards[] = new CollageCard[1];
		int margin;
		
		// Integer division happens before the comparison, so the margin is the smaller of the two
		// quotients; for 1000 by 600, 50 against 30 gives a margin of 30.
		if ((width / 20) > (height / 20))
		{
			margin = height / 20;
		}
		else
		{
			margin = width / 20;
		}
		
		cards[0] = new CollageCard(margin, margin, width - margin, height - margin);
		// With noPhotos false, photos must hold at least as many entries as cards are built, or
		// the array access throws.
		if (!noPhotos)
		{
			cards[0].setPath(photos[0].path);
			cards[0].copyBoundsFrom(photos[0]);
		}
		
		return cards;
	}
	
	/**
	 * Variant 0 puts the two cards side by side and variant 1 puts one above the other.
	 */
	private CollageCard[] buildTwo(int variant, int width, int height, boolean noPhotos)
	{
		CollageCard cards[] = new CollageCard[2];

        int[] left = new int[2];
        int[] right = new int[2];
        int[] top = new int[2];
        int[] bottom = new int[2];
        int margin, gutter;
        
		if ((width / 20) > (height / 20))
		{
			margin = height / 20;
		}
		else
		{
			margin = width / 20;
		}
		// Shifting right by two gives a quarter of the margin, rounded down; a margin of 30 gives
		// a gutter of 7.
		gutter = margin >> 2;

		switch (variant)
		{
			// Halving width plus gutter and width minus gutter centres the gap: for width 1000 and
			// gutter 7, card 0 ends at 496 and card 1 starts at 503, leaving exactly the gutter
			// between them.
			case 0:
				left[0] = margin;
				left[1] = (width + gutter)/2;
				top[0] = margin;
				top[1] = margin;
				right[0] = (width - gutter)/2;
				right[1] = width - margin;
				bottom[0] = height - margin;
				bottom[1] = height - margin;
				break;
			
			// The same centred split applied to the height, so the seam runs horizontally.
			case 1:
				left[0] = margin;
				left[1] = margin;
				top[0] = margin;
				top[1] = (height + gutter)/2;
				right[0] = width - margin;
				right[1] = width - margin;
				bottom[0] = (height - gutter)/2;
				bottom[1] = height - margin;
				break;
		}

		cards[0] = new CollageCard(left[0], top[0], right[0], bottom[0]);
		cards[1] = new CollageCard(left[1], top[1], right[1], bottom[1]);

		if (!noPhotos)
		{
			cards[0].setPath(photos[0].path);
			cards[0].copyBoundsFrom(photos[0]);
			cards[1].setPath(photos[1].path);
			cards[1].copyBoundsFrom(photos[1]);
		}

		return cards;
	}
	
	private CollageCard[] buildThree(int variant, int width, int height, boolean noPhotos)
	{
		CollageCard cards[] = new CollageCard[3];

        int[] left = new int[3];
        int[] right = new int[3];
        int[] top = new int[3];
        int[] bottom = new int[3];
        int margin, gutter;

		if ((width / 20) > (height / 20))
		{
			margin = height / 20;
		}
		else
		{
			margin = width / 20;
		}
		gutter = margin >> 2;

		switch (variant)
		{
			// Card 0 fills the left half and cards 1 and 2 split the right half; variant 1 puts
			// the full-height card on the right, variant 2 a full-width card on top and variant 3
			// a full-width card at the bottom.
			case 0:
				left[0] = margin;
				left[1] = (width + gutter) / 2;
				left[2] = (width + gutter) / 2;
				top[0] = margin;
				top[1] = margin;
				top[2] = (height + gutter) / 2;
				right[0] = (width - gutter) / 2;
				right[1] = width - margin;
				right[2] = width - margin;
				bottom[0] = height - margin;
				bottom[1] = (height - gutter) / 2;
				bottom[2] = height - margin;
				break;

			case 1:
				left[0] = margin;
				left[1] = margin;
				left[2] = (width + gutter) / 2;
				top[0] = margin;
				top[1] = (height + gutter) / 2;
				top[2] = margin;
				right[0] = (width - gutter) / 2;
				right[1] = (width - gutter) / 2;
				right[2] = width - margin;
				bottom[0] = (height - gutter) / 2;
				bottom[1] = height - margin;
				bottom[2] = height - margin;
				break;

			case 2:
				left[0] = margin;
				left[1] = margin;
				left[2] = (width + gutter) / 2;
				top[0] = margin;
				top[1] = (height + gutter) / 2;
				top[2] = (height + gutter) / 2;
				right[0] = width - margin;
				right[1] = (width - gutter) / 2;
				right[2] = width - margin;
				bottom[0] = (height - gutter) / 2;
				bottom[1] = height - margin;
				bottom[2] = height - margin;
				break;

			case 3:
				left[0] = margin;
				left[1] = (width + gutter) / 2;
				left[2] = margin;
				top[0] = margin;
				top[1] = margin;
				top[2] = (height + gutter) / 2;
				right[0] = (width - gutter) / 2;
				right[1] = width - margin;
				right[2] = width - margin;
				bottom[0] = (height - gutter) / 2;
				bottom[1] = (height - gutter) / 2;
				bottom[2] = height - margin;
				break;
				
			case 4:
				// Three stacked rows of equal height
				int skinny_height = (height - (margin * 2) - (gutter * 2)) / 3;
				// These rows are inset by three margins at the left and right, more than the
				// single margin used at the top and bottom.
				int skinny_width = margin * 3;
				left[0] = skinny_width;
				left[1] = skinny_width;
				left[2] = skinny_width;
				top[0] = margin;
				top[1] = margin + skinny_height + gutter;
				// Row 2 is measured back from the bottom edge, so the remainder of the division by
				// three lands in the second gap: for height 600, margin 30 and gutter 7, each row
				// is 175 high, row 1 ends at 387 and row 2 starts at 395.
				top[2] = height - (margin + skinny_height);
				right[0] = width - skinny_width;
				right[1] = width - skinny_width;
				right[2] = width - skinny_width;
				bottom[0] = margin + skinny_height;
				bottom[1] = top[1] + skinny_height;
				bottom[2] = height - margin;
				break;
		}

		cards[0] = new CollageCard(left[0], top[0], right[0], bottom[0]);
		cards[1] = new CollageCard(left[1], top[1], right[1], bottom[1]);
		cards[2] = new CollageCard(left[2], top[2], right[2], bottom[2]);

		if (!noPhotos)
		{
			cards[0].setPath(photos[0].path);
			cards[0].copyBoundsFrom(photos[0]);
			cards[1].setPath(photos[1].path);
			cards[1].copyBoundsFrom(photos[1]);
			cards[2].setPath(photos[2].path);
			cards[2].copyBoundsFrom(photos[2]);
		}

		return cards;
	}
	
	private CollageCard[] buildFour(int variant, int width, int height, boolean noPhotos)
	{
		CollageCard cards[] = new CollageCard[4];

        int[] left = new int[4];
        int[] right = new int[4];
        int[] top = new int[4];
        int[] bottom = new int[4];
        int margin, gutter;

		if ((width / 20) > (height / 20))
		{
			margin = height / 20;
		}
		else
		{
			margin = width / 20;
		}
		gutter = margin >> 2;

		switch (variant)
		{
			case 0:
				// Columns are thirds of the inner width: for 1000 by 600 widthColumn is 311, so
				// the top row holds a two-column card from 30 to 652 and a one-column card from
				// 659 to 970, and the bottom row reverses this as 30 to 341 and 348 to 970.
				int widthColumn = (width - (margin * 2) - gutter) / 3;
				int heightColumn = (height - (margin * 2) - gutter) / 2;
					
				left[0] = margin;
				left[1] = margin + (widthColumn * 2) + gutter;
				left[2] = margin;
				left[3] = margin + widthColumn + gutter;
				top[0] = margin;
				top[1] = margin;
				top[2] = (height + gutter) / 2;
				top[3] = (height + gutter) / 2;
				right[0] = margin + (widthColumn * 2);
				right[1] = width - margin;
				right[2] = margin + widthColumn;
				right[3] = width - margin;
				bottom[0] = (height - gutter) / 2;
				bottom[1] = (height - gutter) / 2;
				bottom[2] = height - margin;
				bottom[3] = height - margin;
				break;

			case 1:
				// Two half-width columns split by thirds of the inner height in opposite orders:
				// with thirds 177, the left column has a card from 30 to 384 above one from 391,
				// and the right column a card from 30 to 207 above one from 214.
				widthColumn = (width - (margin * 2) - gutter) / 2;
				int thirds = (height - (margin * 2) - gutter) / 3;
				int twoThirds = 2 * thirds;
				
				left[0] = margin;
				left[1] = margin + gutter + widthColumn;
				left[2] = margin;
				left[3] = margin + gutter + widthColumn;
				top[0] = margin;
				top[1] = margin;
				top[2] = margin + gutter + twoThirds;
				top[3] = margin + gutter + thirds;
				right[0] = margin + widthColumn;
				right[1] = width - margin;
				right[2] = margin + widthColumn;
				right[3] = width - margin;
				bottom[0] = margin + twoThirds;
				bottom[1] = margin + thirds;
				bottom[2] = height - margin;
				bottom[3] = height - margin;
				break;

			case 2:
				// A full-width card two thirds tall over three cards; card 2 spans between its
				// neighbours' gutters instead of taking widthColumn, so it absorbs the rounding
				// remainder, 345 to 655 against 308 wide neighbours for 1000 by 600.
				widthColumn = (width - (margin * 2) - (gutter * 2)) / 3;
				int widthRow = width - (margin * 2);
				int rowHeight = ((height - (margin * 2) - gutter) / 3) * 2;
				
				left[0] = margin;
				left[1] = margin;
				left[2] = margin + widthColumn + gutter;
				left[3] = width - widthColumn - margin;
				top[0] = margin;
				top[1] = margin + gutter + rowHeight;
				top[2] = margin + gutter + rowHeight;
				top[3] = margin + gutter + rowHeight;
				right[0] = width - margin;
				right[1] = margin + widthColumn;
				right[2] = left[3] - gutter;
				right[3] = width - margin;
				bottom[0] = margin + rowHeight;
				bottom[1] = height - margin;
				bottom[2] = height - margin;
				bottom[3] = height - margin;
				break;
				
			case 3:
				// Three one-third-width cards along the top, then one full-width card below them
				// down to the bottom margin.
				widthColumn = (width - (margin * 2) - (gutter * 2)) / 3;
				widthRow = width - (margin * 2);
				rowHeight = (height - (margin * 2) - gutter) / 3;
				
				left[0] = margin;
				left[1] = margin + widthColumn + gutter;
				left[2] = width - margin - widthColumn;
				left[3] = margin;
				top[0] = margin;
				top[1] = margin;
				top[2] = margin;
				top[3] = margin + gutter + rowHeight;
				right[0] = margin + widthColumn;
				right[1] = widthColumn + left[1];
				right[2] = width - margin;
				right[3] = width - margin;
				bottom[0] = margin + rowHeight;
				bottom[1] = margin + rowHeight;
				bottom[2] = margin + rowHeight;
				bottom[3] = height - margin;
				break;
				
		}

		cards[0] = new CollageCard(left[0], top[0], right[0], bottom[0]);
		cards[1] = new CollageCard(left[1], top[1], right[1], bottom[1]);
		cards[2] = new CollageCard(left[2], top[2], right[2], bottom[2]);
		cards[3] = new CollageCard(left[3], top[3], right[3], bottom[3]);

		if (!noPhotos)
		{
			cards[0].setPath(photos[0].path);
			cards[0].copyBoundsFrom(photos[0]);
			cards[1].setPath(photos[1].path);
			cards[1].copyBoundsFrom(photos[1]);
			cards[2].setPath(photos[2].path);
			cards[2].copyBoundsFrom(photos[2]);
			cards[3].setPath(photos[3].path);
			cards[3].copyBoundsFrom(photos[3]);
		}

		return cards;
	}
	
	/**
	 * Many edges here are chained as a previous edge plus a size plus the gutter, so rounding
	 * shortfall collects at the far edge instead of meeting the margin exactly.
	 */
	private CollageCard[] buildFive(int variant, int width, int height, boolean noPhotos)
	{
		CollageCard cards[] = new CollageCard[5];

        int[] left = new int[5];
        int[] right = new int[5];
        int[] top = new int[5];
        int[] bottom = new int[5];
        int margin, gutter;
        int widthColumn;
        int heightColumn;

		if ((width / 20) > (height / 20))
		{
			margin = height / 20;
		}
		else
		{
			margin = width / 20;
		}
		gutter = margin >> 2;

		switch (variant)
		{
			case 0:
				widthColumn = (width - (margin * 2) - gutter) / 3;
				heightColumn = (height - (margin * 2) - gutter) / 2;
				// For 1000 by 600, the two-column cards on the left split at 296 and 303, and the
				// right column from 659 holds three cards of squareRow 175: 30 to 205, 212 to 387
				// and 394 to 570.
				int squareRow = (height - (margin * 2) - gutter * 2) / 3;
				
				left[0] = margin;
				left[1] = margin;
				left[2] = width - margin - widthColumn;
				left[3] = left[2];
				left[4] = left[2];
				top[0] = margin;
				top[1] = margin + heightColumn + gutter;
				top[2] = margin;
				top[3] = margin + squareRow + gutter;
				top[4] = top[3] + squareRow + gutter;
				right[0] = left[0] + (2 * widthColumn);
				right[1] = left[0] + (2 * widthColumn);
				right[2] = width - margin;
				right[3] = width - margin;
				right[4] = width - margin;
				bottom[0] = top[0] + heightColumn;
				bottom[1] = height - margin;
				bottom[2] = top[2] + squareRow;
				bottom[3] = top[3] + squareRow;
				bottom[4] = height - margin;
				break;

			case 1:
				// Variant 0 mirrored left to right; since every bottom edge is a top plus a size,
				// the lowest cards stop at 569 rather than 570 for height 600.
				widthColumn = (width - (margin * 2) - gutter) / 3;
				heightColumn = (height - (margin * 2) - gutter) / 2;
				squareRow = (height - (margin * 2) - gutter * 2) / 3;
				
				left[0] = margin;
				left[1] = margin;
				left[2] = margin;
				left[3] = margin + widthColumn + gutter;
				left[4] = margin + widthColumn + gutter;
				top[0] = margin;
				top[1] = top[0] + squareRow + gutter;
				top[2] = top[1] + squareRow + gutter;
				top[3] = margin;
				top[4] = top[3] + heightColumn + gutter;
				right[0] = margin + widthColumn;
				right[1] = margin + widthColumn;
				right[2] = margin + widthColumn;
				right[3] = left[3] + (2 * widthColumn);
				right[4] = left[3] + (2 * widthColumn);
				bottom[0] = top[0] + squareRow;
				bottom[1] = top[1] + squareRow;
				bottom[2] = top[2] + squareRow;
				bottom[3] = top[3] + heightColumn;
				bottom[4] = top[4] + heightColumn;
				break;

			case 2:
				// Two half-width cards two thirds tall over three one-third-width cards; for 1000
				// by 600 the top pair spans 30 to 496 and 503 to 969, ending at 384, and the
				// bottom row starts at 391.
				int thirdWidth = (width - (margin * 2) - (gutter * 2)) / 3;
				int halfWidth = (width - (margin * 2) - gutter) / 2;
				squareRow = (height - (margin * 2) - gutter) / 3;
				int fullHeightRow = 2 * squareRow;
				
				left[0] = margin;
				left[1] = left[0] + halfWidth + gutter;
				left[2] = margin;
				left[3] = left[2] + thirdWidth + gutter;
				left[4] = width - margin - thirdWidth;
				top[0] = margin;
				top[1] = margin;
				top[2] = top[0] + fullHeightRow + gutter;
				top[3] = top[2];
				top[4] = top[2];
				right[0] = halfWidth + left[0];
				right[1] = halfWidth + left[1];
				right[2] = left[3] - gutter;
				right[3] = left[3] + thirdWidth;
				right[4] = width - margin;
				bottom[0] = top[0] + fullHeightRow;
				bottom[1] = top[0] + fullHeightRow;
				bottom[2] = top[3] + squareRow;
				bottom[3] = top[3] + squareRow;
				bottom[4] = top[3] + squareRow;
				break;

			case 3:
				// Variant 2 upside down: three one-third-width cards 177 high along the top, then
				// two half-width cards twice that height starting at 214.
				thirdWidth = (width - (margin * 2) - (gutter * 2)) / 3;
				halfWidth = (width - (margin * 2) - gutter) / 2;
				squareRow = (height - (margin * 2) - gutter) / 3;
				fullHeightRow = 2 * squareRow;
				
				left[0] = margin;
				left[1] = left[0] + thirdWidth + gutter;
				left[2] = left[1] + thirdWidth + gutter;
				left[3] = margin;
				left[4] = left[3] + halfWidth + gutter;
				top[0] = margin;
				top[1] = margin;
				top[2] = margin;
				top[3] = top[0] + squareRow + gutter;
				top[4] = top[3];
				right[0] = left[0] + thirdWidth;
				right[1] = left[1] + thirdWidth;
				right[2] = left[2] + thirdWidth;
				right[3] = left[3] + halfWidth;
				right[4] = left[4] + halfWidth;
				bottom[0] = top[0] + squareRow;
				bottom[1] = top[0] + squareRow;
				bottom[2] = top[0] + squareRow;
				bottom[3] = top[3] + fullHeightRow;
				bottom[4] = top[3] + fullHeightRow;
				break;
				
		}

		cards[0] = new CollageCard(left[0], top[0], right[0], bottom[0]);
		cards[1] = new CollageCard(left[1], top[1], right[1], bottom[1]);
		cards[2] = new CollageCard(left[2], top[2], right[2], bottom[2]);
		cards[3] = new CollageCard(left[3], top[3], right[3], bottom[3]);
		cards[4] = new CollageCard(left[4], top[4], right[4], bottom[4]);

		if (!noPhotos)
		{
			cards[0].setPath(photos[0].path);
			cards[0].copyBoundsFrom(photos[0]);
			cards[1].setPath(photos[1].path);
			cards[1].copyBoundsFrom(photos[1]);
			cards[2].setPath(photos[2].path);
			cards[2].copyBoundsFrom(photos[2]);
			cards[3].setPath(photos[3].path);
			cards[3].copyBoundsFrom(photos[3]);
			cards[4].setPath(photos[4].path);
			cards[4].copyBoundsFrom(photos[4]);
		}

		return cards;
	}

	// The style holds the number of photos; variant picks the arrangement
	public CollageCard[] layout(int variant, int width, int height)
	{
		// Styles 1 to 5 pass noPhotos as false, so photos is read here; any other style returns
		// null.
		switch (style)
		{
			case 1:
				return buildOne(variant, width, height, false);
				
			case 2:
				return buildTwo(variant, width, height, false);
				
			case 3:
				return buildThree(variant, width, height, false);
				
			case 4:
				return buildFour(variant, width, height, false);
				
			case 5:
				return buildFive(variant, width, height, false);
				
			default:
				return null;
		}
	}
	
	public int getStyle()
	{
		return style;
	}
	
	//
	// Member variables of CollageLayout
	//
	Photo[] photos;
	
	/**
	 * Number of cards and photos; only 1 to 5 produce a layout.
	 */
	int style;
}
