/*
 * Base entry for one file in a thumbnail view, drawn either directly on a Canvas or through a
 * FileViewHolder host. Direct drawing runs draw, which lazily picks a generic icon by file type,
 * then draws the label below it and a selection icon. Host binding runs bind, which leads to
 * refreshBitmap. setPosition keeps the offset from the previous bounds so that draw can slide the
 * item, and viewMode holds the selection state that toggleMode flips. The base cache and prefetch
 * hooks report nothing cached and nothing to prefetch.
 */
package com.android.carl.Media.thumbnail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.android.carl.Media.bitmap.FileHelper;
import com.android.carl.Media.bitmap.FileIconCache;
import com.android.carl.Media.bitmap.ImageTankListener;
import com.android.carl.Media.bitmap.LocalBitmapCache;
import com.android.carl.Media.provider.CarlRecordStore;
import com.android.carl.Media.ui.adapter.FileViewHolder;
import com.android.carl.carllib.util.FileTypeChecker;
import com.android.carl.carllib.util.FileTypeClassifier;
import com.android.carl.carllib.util.FileUtil;
import com.android.carl.carllib.util.ImageUtils;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.TextPaginator;
import com.android.carl.carllib.util.UniquePathHelper;
import com.android.carl.carllib.util.serverlog.CLApplication;
import com.belronix.apps.player.MusicPlayer;

import java.io.File;
import java.util.Calendar;

public class MediaItem implements ImageTankListener {

    public int badgeCount = 0;
    /**
     * Wrapped label lines, built on the first drawLabel with baselines already moved below the
     * icon, then reused.
     */
    TextPaginator.TextLine[] textLines;
    public String path = null;
    public int layer;
    public int flags;
    public Bounds bounds;
    public int viewMode;
    public boolean bannerMode;
    public long lastModified;
    FileIconCache imageResources = FileIconCache.getInstance();
    Bitmap bitmap;
    String extra;
    boolean loaded;
    Matrix drawMatrix;
    public int offsetX;
    public int offsetY;
    View view;
    FileViewHolder host;
    /**
     * -1 means not yet known; getSize reads the file length on demand unless setSize supplied it.
     */
    long size = -1;
    private int style;

    /**
     * Picks the generic icon for the file's type and fits it to the bounds width and the scaled
     * icon height; bounds must already be set.
     */
    private void prepareBitmap() {
        FileTypeChecker typeChecker = new FileTypeChecker(path);
        int classType = typeChecker.getType();
        bitmap = imageResources.getFileIcon(classType);
        if (bitmap != null) {
            drawMatrix = new Matrix();
            ImageUtils.applyOrientedFit(drawMatrix, bounds.width(), computeBitmapHeight(), bitmap.getWidth(), bitmap.getHeight(), 0, true);
        }
    }

    /**
     * The modification time is read once, here. File.lastModified gives 0 for a missing file, and
     * a null path fails in the File constructor.
     */
    public MediaItem(Context context, String path) {
        this.path = path;
        lastModified = new File(this.path).lastModified();
    }

    /**
     * Leaves path null, which draw treats as nothing to draw.
     */
    public MediaItem(Context context) {

    }

    /**
     * Keeps only the path and drops the context; AppIconItem overrides this to keep its own type.
     */
    public MediaItem copy() {
        return new MediaItem(null, path);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null) {
            if (o.getClass() == String.class) {
                result = matches((String) o);
            } else if (o instanceof MediaItem) {
                MediaItem rs = (MediaItem) o;
                if (path == null) {
                    result = rs.path == null;
                } else {
                    result = path.equals(rs.path);
                }
            }
        }
        return result;

    }

    @Override
    public String cacheKey(String source) {
        return null;
    }

    public void setViewMode(int mode) {
        viewMode = mode;
    }

    /**
     * Offsets hold the old corner minus the new one. Moving from left 300 to left 100 gives
     * offsetX 200, and draw then places the item at 100 + (200 * position >> 10). So position 1024
     * shows it at the old spot and 0 at the new one. With no previous bounds, the offsets stay
     * unchanged.
     */
    public void setPosition(int layer, Bounds position) {
        this.layer = layer;
        if (bounds != null) {
            offsetX = bounds.left - position.left;
            offsetY = bounds.top - position.top;
        }
        this.bounds = position;
    }

    public void setSize(long sz) {
        size = sz;
    }

    /**
     * Built once from the file's current modification time and size, then reused. Calendar months
     * start at 0, hence the +1. Hours and minutes are zero-padded, so 9:05 reads 09:05, while
     * month and day are not padded.
     */
    public String getDescription(Context context) {
        if (cachedDescription == null) {
            File file = new File(path);
            StringBuilder builder = new StringBuilder();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(file.lastModified());
            builder.append(cal.get(Calendar.YEAR)).append("-").append((cal.get(Calendar.MONTH) + 1)).append("-").append(cal.get(Calendar.DAY_OF_MONTH))
                    .append(" ");
            int h = cal.get(Calendar.HOUR_OF_DAY);
            if (h < 10)
                builder.append(0);
            builder.append(h).append(":");
            int minute = cal.get(Calendar.MINUTE);
            if (minute < 10)
                builder.append(0);
            builder.append(minute).append("  ").append(FileUtil.formatFileSize(getSize()));
            cachedDescription = builder.toString();
        }
        return cachedDescription;
    }

    /**
     * Text positions are relative to the item's corner, since callers translate the canvas first;
     * the extra scale(2) leaves a gap under the icon.
     */
    protected void drawLabel(Canvas canvas) {
        Paint paint = imageResources.getTextPaint();
        String text = getFileName();
        if (textLines == null) {
            TextPaginator leadingText = new TextPaginator(paint);
            leadingText.fitTextWithOverflow(text, bounds.width(), imageResources.getItemCount(), 1, 48, 1, 2);
            textLines = leadingText.getLines();
            int length = textLines.length;
            int h = computeBitmapHeight() + imageResources.scale(2);
            for (int i = 0; i < length; ++i) {
                if (textLines[i] == null)
                    continue;
                textLines[i].baseline += h;
            }
        }
        if (textLines != null) {
            for (TextPaginator.TextLine line : textLines) {
                if (line == null)
                    continue;
                canvas.drawText(line.text, line.left, line.baseline, paint);
            }
        }
    }

    public void setBounds(Bounds bounds) {
        this.bounds = bounds;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Text after the last slash; a path without a slash comes back whole.
     */
    public String getFileName() {
        if (path == null)
            return null;
        int pos = path.lastIndexOf("/");
        return path.substring(pos + 1);
    }

    static UniquePathHelper resolver = new UniquePathHelper();

    /*
     * Rename file to a unique path, return full path of the file.
     */
    protected String renameFile(File file, String ext) {
        Context context = CLApplication.getAppContext();
        String storedName = CarlRecordStore.findCarlName(context, path);
        String name;
        // A name already stored for this path is reused. Otherwise a random name is made, and only
        // that new name is recorded, mapped to the old full path, after the rename succeeds. A
        // failed rename returns the old path and records nothing.
        if (storedName == null) {
            FileHelper.removeExtension(file.getName());
            String nameNoPadding = FileUtil.randomLetters(10);
            name = file.getParentFile().getAbsolutePath() + '/' + nameNoPadding + ext;
            name = resolver.getUniquePath(name);
        } else {
            name = resolver.getUniquePath(file.getParentFile().getAbsolutePath() + "/" + storedName);
        }

        if (!file.renameTo(new File(name)))
            return file.getAbsolutePath();
        if (storedName == null)
            CarlRecordStore.insertCarl(context, FileUtil.getFileName(name), file.getAbsolutePath());
        return name;
    }

    /**
     * Scaled icon height plus the label gap plus padding.
     */
    public int computeItemHeight(int width, int padding) {
        return scaleHeight(width) + imageResources.scale(2) + padding;
    }

    public int storeTo(String dir, FileHelper helper, FileTypeClassifier clf, boolean overwrite) {
        String target = dir + "/" + getFileName();
        return helper.copyToUniquePath(path, target, overwrite);
    }

    public int getIndent(boolean random) {
        return 0;
    }

    /**
     * Only the two selection modes draw an icon. The shift binds looser than the minus, so the
     * icon is centred: bounds 200 wide and an icon 40 wide give 80 + offsetX. This is called after
     * canvas.restore, so the offsets are the item's drawn corner.
     */
    protected void drawViewIcon(Canvas canvas, int offsetX, int offsetY, Paint paint) {
        Bitmap icon;
        switch (viewMode) {
        case 10006:
            icon = imageResources.getUncheckedIcon();
            break;
        case 10007:
            icon = imageResources.getCheckedIcon();
            break;
        default:
            return;
        }
        int width = icon.getWidth();
        int height = icon.getHeight();
        canvas.drawBitmap(icon, (bounds.width() - width >> 1) + offsetX, (bounds.height() - height >> 1) + offsetY, paint);
    }

    /**
     * Draws the lock icon in the top-right corner when badgeCount is positive.
     */
    protected void drawBadge(Canvas canvas, int offsetX, int offsetY, Paint paint) {
        if (badgeCount > 0) {
            Bitmap icon = imageResources.getLockIcon();
            int width = icon.getWidth();
            canvas.drawBitmap(icon, bounds.width() - width + offsetX, offsetY, paint);
        }
    }

    public void deleteFile(FileTypeClassifier clf) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public void draw(Canvas canvas, Paint paint, Context context, int position) {
        int left, top;

        if (bounds == null || bounds.width() == 0 || bounds.height() == 0 || path == null)
            return;
        // The generic icon is chosen on first draw, so bounds must be set before that draw.
        if (bitmap == null) {
            prepareBitmap();
        }
        top = bounds.top;
        left = bounds.left;
        if (offsetX != 0) {
            left += (offsetX * position) >> 10;
        }
        if (offsetY != 0) {
            top += (offsetY * position) >> 10;
        }
        canvas.save();
        canvas.translate(left, top);
        if (bitmap != null)
            canvas.drawBitmap(bitmap, drawMatrix, paint);

        drawLabel(canvas);
        canvas.restore();
        drawViewIcon(canvas, left, top, paint);
    }

    protected void drawAt(Canvas canvas, int x, int y) {
        canvas.save();
        canvas.translate(x, y);
        drawLabel(canvas);
        canvas.restore();
    }

    /**
     * Open file in corresponding viewer
     */
    public boolean open(Context context) {
        FileTypeChecker typeChecker = new FileTypeChecker(path);
        int classType = typeChecker.getType();
        boolean opened = true;
        // Type 5 plays only with an Activity context but still reports success. Types 0 and 7 go
        // to the text reader; other types return false.
        switch (classType) {
        case 5:
        {
        	if (context instanceof Activity) {
	            MusicPlayer player = MusicPlayer.getInstance();
	            player.play(path, null);
        	}
        }
            break;
        case 0:
        case 7:
            FileHelper helper = new FileHelper(context);
            // Banner items open in the remote reader with the shared download path and state;
            // other items open locally.
            if (bannerMode) {
                helper.openRemoteTextReader(StringHandle.withScheme(path, 1), getSize(), FileIconCache.getInstance().downloadPath,
                        FileIconCache.getInstance().state);
            } else {
                helper.openTextReader(StringHandle.withScheme(path, 0), getSize());
            }
            break;
        default:
            opened = false;
        }
        return opened;
    }

    public boolean matches(String path) {
        return StringHandle.equalsReversed(path, this.path, true);
    }

    /**
     * Shows the generic type icon on the host, which must already be set.
     */
    protected void refreshBitmap() {
        FileTypeChecker typeChecker = new FileTypeChecker(path);
        int classType = typeChecker.getType();
        bitmap = imageResources.getFileIcon(classType);
        if (bitmap != null) {
            host.setBackground(bitmap);
        }
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Styles 4 and 16 have their own heights; any other style gets 50.
     */
    public int getPreferredHeight() {
        switch (style) {
        case 4:
            return 250;
        case 16:
            return 60;
        default:
            return 50;
        }
    }

    @Override
    public boolean loadFromCache(String source, int flags) {
        return false;
    }

    public void release() {
        if (host != null)
            host.updateSelection();

    }

    @Override
    public boolean canPrefetch(String source, int prepareFlags, int position, int radius) {
        return false;
    }

    /**
     * The type-0 icon's height scaled to width, rounding down: a 64-wide, 48-high icon at width
     * 128 gives 96.
     */
    public int scaleHeight(int width) {
        Bitmap bitmap = imageResources.getFileIcon(0);
        return bitmap.getHeight() * width / bitmap.getWidth();
    }

    // 10007 marks a selected item, 10006 an unselected one
    public int toggleMode() {
        // Returns the change in the selected count, +1 or -1, so callers can keep a running total.
        // Any mode other than 10007 becomes 10007.
        int deltaSelected;
        if (viewMode == 10007) {
            viewMode = 10006;
            deltaSelected = -1;
        } else {
            viewMode = 10007;
            deltaSelected = 1;
        }
        return deltaSelected;
    }

    public boolean isActive() {
        return viewMode == 10007;
    }

    /**
     * True in either selection mode, which are the only modes in which drawViewIcon draws.
     */
    public boolean isViewable() {
        return viewMode == 10007 || viewMode == 10006;
    }

    public int getViewMode() {
        return viewMode;
    }

    @Override
    public Context getContext() {
        // Falls back from the view's context to the host's, then to the application context.
        if (view != null)
            return view.getContext();

        if (host != null)
            return host.getContext();

        return CLApplication.getAppContext();
    }

    @Override
    public void onBitmapReady(LocalBitmapCache cache, Bitmap bmp, int flags) {

    }

    @Override
    public void onLoadFinished(Bitmap bmp, String source, int sampleSize, int position, int flags) {

    }

    public String getPathOrEmpty() {
        return path == null ? "" : path;
    }

    private String cachedDescription;

    public MediaItem duplicate() {
        MediaItem item = copy();
        item.badgeCount = badgeCount;
        item.extra = extra;
        return item;
    }

    public int getColumnSpan() {

        return 1;
    }

    public int getMargin(boolean position) {

        return 0;
    }

    public int computeBitmapHeight() {

        return scaleHeight(bounds.width());
    }

    public void resetOffset() {
        offsetX = 0;
        offsetY = 0;
    }

    public long getSize() {
        // -1 triggers one read of File.length, which is 0 for a missing file.
        if (size == -1) {
            size = new File(path).length();
        }
        return size;
    }

    public String getPath() {
        return path;
    }

    /**
     * Needs a host from setHost; the lock view shows only when badgeCount is positive.
     */
    public void bind() {
        host.getLockView().setVisibility(badgeCount > 0 ? View.VISIBLE : View.GONE);
        host.setName(getFileName());
        refreshBitmap();
    }

    public void prepareView() {
        host.getNameView().setVisibility(View.VISIBLE);
        host.getBgImage().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    public void setHost(FileViewHolder holder2) {
        host = holder2;
    }

    @Override
    public Point getRange() {
        // Keeps the high 16 bits of flags and adds the view size: flags 0x30005 with a 120 by 90
        // view gives (0x30000 + 120, 0x30000 + 90).
        int base = flags & ~0xffff;
        Point p = imageResources.getViewSize();
        return new Point(base + p.x, base + p.y);
    }

    public void refresh() {
        // postInvalidate works off the UI thread; with neither a view nor a host, nothing is
        // redrawn.
        if (view != null) {
            view.postInvalidate();
        } else if (host != null) {
            host.refresh();
        }
    }

}
