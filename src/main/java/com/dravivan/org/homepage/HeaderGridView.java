package com.dravivan.org.homepage;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header rows above its items, as a ListView has. Each header takes a whole row,
 * that is getNumColumns() positions: the header in the first, empty cells of its height in the
 * others; so with 2 columns and one header the first item is at position 2. Headers must be added
 * before setAdapter.
 */
public class HeaderGridView extends GridView {

    private static final class Header {
        View view;
        ViewGroup container;
        Object data;
        boolean selectable;
    }

    private final List<Header> headers = new ArrayList<>();
    private HeaderAdapter wrapper;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Adds a header row showing v; data is what getItemAtPosition gives for it. */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        Header h = new Header();
        FrameLayout fl = new FullWidthLayout(getContext());
        fl.addView(v);
        h.view = v;
        h.container = fl;
        h.data = data;
        h.selectable = isSelectable;
        headers.add(h);
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    public void addHeaderView(View v) {
        addHeaderView(v, null, true);
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (wrapper != null) {
            wrapper.release();
        }
        if (headers.isEmpty() || adapter == null) {
            wrapper = null;
            super.setAdapter(adapter);
            return;
        }
        wrapper = new HeaderAdapter(adapter);
        super.setAdapter(wrapper);
    }

    private int columns() {
        int n = getNumColumns();
        return n > 0 ? n : 1;
    }

    /** A header's frame: as wide as the grid, whatever cell it sits in. */
    private final class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * An empty cell beside a header, as high as the header (measured just before it, in the same
     * row), so the next row starts below the header.
     */
    private static final class Filler extends View {
        private final View header;

        Filler(Context context, View header) {
            super(context);
            this.header = header;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    /** The grid's adapter: header rows, then the wrapped adapter's items. */
    private final class HeaderAdapter extends BaseAdapter {
        private final ListAdapter adapter;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(observer);
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        private int headerPositions() {
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerPositions() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int hp = headerPositions();
            if (position < hp) {
                return position % columns() == 0 ? headers.get(position / columns()).data : null;
            }
            return adapter.getItem(position - hp);
        }

        @Override
        public long getItemId(int position) {
            int hp = headerPositions();
            return position < hp ? -1 : adapter.getItemId(position - hp);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int hp = headerPositions();
            if (position < hp) {
                return position % columns() == 0 && headers.get(position / columns()).selectable;
            }
            return adapter.isEnabled(position - hp);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int hp = headerPositions();
            // header cells are never recycled (each header has its one frame)
            return position < hp ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : adapter.getItemViewType(position - hp);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int hp = headerPositions();
            if (position < hp) {
                Header h = headers.get(position / columns());
                if (position % columns() == 0) {
                    return h.container;
                }
                View filler = new Filler(parent.getContext(), h.container);
                filler.setVisibility(View.INVISIBLE);
                return filler;
            }
            return adapter.getView(position - hp, convertView, parent);
        }
    }
}
