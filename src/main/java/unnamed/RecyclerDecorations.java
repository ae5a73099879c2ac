package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;

/**
 * Dividers between the rows of a list (RecyclerView): a line under each row, only under rows of the chosen
 * view types when some are added, optionally above the first and under the last row; per view type a
 * drawable in place of the line and spacing around the row.
 */
public class RecyclerDecorations extends RecyclerView.ItemDecoration {

    public static final int DEFAULT_COLOR = 0xFFE0E0E0;

    public static class Spacing {
        public final int left, top, right, bottom;

        public Spacing(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    public static class DividerBuilder {
        public final Context context;
        public final HashSet<Integer> types = new HashSet<>();
        public final HashSet<Integer> hiddenTypes = new HashSet<>();
        public final SparseArray<Drawable> drawables = new SparseArray<>();
        public final SparseArray<Spacing> spacings = new SparseArray<>();
        public int color = DEFAULT_COLOR;
        public int heightPx = 1;
        public int orientation = RecyclerView.VERTICAL;
        public boolean first, last;
        public int inset;

        public DividerBuilder(Context context) {
            this.context = context;
        }

        public DividerBuilder addType(int viewType) {
            types.add(viewType);
            return this;
        }

        public DividerBuilder showFirst() {
            first = true;
            return this;
        }

        public DividerBuilder showLast() {
            last = true;
            return this;
        }

        public DividerBuilder hideLastDivider() {
            last = false;
            return this;
        }

        // no divider under rows of this type
        public DividerBuilder hideForViewType(int viewType) {
            hiddenTypes.add(viewType);
            return this;
        }

        // the divider starts this far from the row's start
        public DividerBuilder setInset(int px) {
            inset = px;
            return this;
        }

        // 0: the default grey
        public DividerBuilder setColor(int argb) {
            color = argb == 0 ? DEFAULT_COLOR : argb;
            return this;
        }

        // 0: the default (1 px)
        public DividerBuilder setHeightPx(int px) {
            heightPx = px == 0 ? 1 : px;
            return this;
        }

        public DividerBuilder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public DividerBuilder setDrawableRes(int viewType, int drawableRes) {
            drawables.put(viewType, ContextCompat.getDrawable(context, drawableRes));
            return this;
        }

        public DividerBuilder setSpacing(int viewType, Spacing spacing) {
            spacings.put(viewType, spacing);
            return this;
        }

        public RecyclerDecorations build() {
            return new RecyclerDecorations(this);
        }
    }

    public final DividerBuilder spec;
    public final Paint paint = new Paint();

    public RecyclerDecorations(DividerBuilder spec) {
        this.spec = spec;
        paint.setColor(spec.color);
    }

    public final boolean hasDivider(RecyclerView parent, int position) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter == null || position == RecyclerView.NO_POSITION) {
            return false;
        }
        if (position == adapter.getItemCount() - 1 && !spec.last) {
            return false;
        }
        int viewType = adapter.getItemViewType(position);
        return !spec.hiddenTypes.contains(viewType) && (spec.types.isEmpty() || spec.types.contains(viewType));
    }

    public final int size(RecyclerView parent, int position) {
        Drawable drawable = spec.drawables.get(parent.getAdapter().getItemViewType(position));
        return drawable != null ? Math.max(drawable.getIntrinsicHeight(), spec.heightPx) : spec.heightPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || parent.getAdapter() == null) {
            return;
        }
        Spacing spacing = spec.spacings.get(parent.getAdapter().getItemViewType(position));
        if (spacing != null) {
            outRect.set(spacing.left, spacing.top, spacing.right, spacing.bottom);
        }
        int divider = hasDivider(parent, position) ? size(parent, position) : 0;
        int top = position == 0 && spec.first ? spec.heightPx : 0;
        if (spec.orientation == RecyclerView.VERTICAL) {
            outRect.bottom += divider;
            outRect.top += top;
        } else {
            outRect.right += divider;
            outRect.left += top;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == 0 && spec.first) {
                draw(canvas, parent, position, child.getLeft(), child.getTop() - spec.heightPx, child.getRight(), child.getTop());
            }
            if (!hasDivider(parent, position)) {
                continue;
            }
            int size = size(parent, position);
            if (spec.orientation == RecyclerView.VERTICAL) {
                draw(canvas, parent, position, child.getLeft() + spec.inset, child.getBottom(), child.getRight(), child.getBottom() + size);
            } else {
                draw(canvas, parent, position, child.getRight(), child.getTop(), child.getRight() + size, child.getBottom());
            }
        }
    }

    public final void draw(Canvas canvas, RecyclerView parent, int position, int left, int top, int right, int bottom) {
        Drawable drawable = spec.drawables.get(parent.getAdapter().getItemViewType(position));
        if (drawable != null) {
            drawable.setBounds(left, top, right, bottom);
            drawable.draw(canvas);
        } else {
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }
}
