/*
 * Builds and drives a modal drop-down menu anchored to a given view, with one header row of icons
 * followed by four text rows taken from string resources. The constructor sets up a
 * ListPopupWindow with a PopupAdapter, and then show(), dismiss() and destroy() open and close it.
 * Taps on text rows go to the listener passed to the constructor, and the header's search and feed
 * icons call listeners given later through the two setters. Each tap handler ends by calling
 * dismiss(). After destroy() the popup reference is null, so show() and dismiss() do nothing and
 * isShowing() returns false.
 */
package com.calmezo.jmschedule.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmezo.jmschedule.Global;
import com.calmezo.jmschedule.R;

public class TodoChromeMenu {

    private Context context;
    /**
     * This listener is read when the icon is tapped, not when the header is inflated, so it may be
     * set before or after the header is first built. It must be set before the search icon is
     * tapped, because the handler calls it with no null check.
     */
    private View.OnClickListener onSearchClickListener;
    /**
     * The same rule applies to the feed icon.
     */
    private View.OnClickListener onFeedClickListener;

    /**
     * PopupAdapter inflates both of its row layouts through this inflater.
     */
    private LayoutInflater mInflater;
    private ListPopupWindow mPopupWindow;

    /**
     * onItemClickListener receives adapter positions, and the header row counts as position 0, so
     * the first text row arrives as position 1.
     */
    public TodoChromeMenu(Context context, View anchor,final AdapterView.OnItemClickListener onItemClickListener) {
        this.context = context;
        if (mPopupWindow == null) {
            mPopupWindow = new ListPopupWindow(context);

            mPopupWindow.setAnimationStyle(R.style.ChromeMenuAnimation);
            mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_rect_white_5));

            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final String[] items = {context.getString(R.string.todo_box),
                    context.getString(R.string.repeat_task_manage),
                    context.getString(R.string.task_settings),
                    context.getString(R.string.share_this_page_list)};
            PopupAdapter mAdapter = new PopupAdapter(items);

            mPopupWindow.setAnchorView(anchor);
            mPopupWindow.setAdapter(mAdapter);
            // The size is fixed in dp and scaled by Global.density: 220 wide and 50 + 40 * 5 = 250
            // high, whatever the number of rows.
            mPopupWindow.setWidth((int) (220 * Global.density));
            mPopupWindow.setHeight((int) ((50 + 40 * 5) * Global.density));
            mPopupWindow.setDropDownGravity(Gravity.TOP | Gravity.END);
            // A modal popup takes all touch input, and a touch outside its content dismisses it.
            mPopupWindow.setModal(true);
            mPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The caller's listener runs first and the menu closes afterwards, so
                    // isShowing() still returns true during the callback.
                    onItemClickListener.onItemClick(parent,view,position,id);
                    dismiss();
                }
            });
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }
    }

    public void setOnSearchClickListener(View.OnClickListener onSearchClickListener) {
        this.onSearchClickListener = onSearchClickListener;
    }

    public void setOnFeedClickListener(View.OnClickListener onFeedClickListener) {
        this.onFeedClickListener = onFeedClickListener;
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void show() {
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.show();

            // ListPopupWindow creates its list view inside show(), so the animation can only be
            // attached after that call. The 0.2 delay starts each row a fifth of the animation's
            // duration after the row before it.
            LayoutAnimationController mAnimController = new LayoutAnimationController(
                    AnimationUtils.loadAnimation(context, R.anim.translate_from_top),
                    0.2f);
            mPopupWindow.getListView().setLayoutAnimation(mAnimController);
        }
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public void destroy() {
        dismiss();
        mPopupWindow = null;
    }

    private class PopupAdapter extends BaseAdapter {
        private static final int ITEM_FIRST = 0;
        private static final int ITEM_NORMAL = 1;
        private String[] menuItems;

        public PopupAdapter(String[] menuItems) {
            this.menuItems = menuItems;
        }

        @Override
        public int getCount() {
            // the first row is the icon header
            return menuItems.length + 1;
        }

        @Override
        public Object getItem(int position) {
            // For example, position 2 returns menuItems[1], the repeat-task string. The header has
            // no item and returns null.
            return position == 0 ? null : menuItems[position - 1];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Two view types stop the list from recycling a header view into a text row or the
         * reverse, so a convertView always carries a holder whose fields match its type.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return ITEM_FIRST;
            }

            return ITEM_NORMAL;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @SuppressWarnings({"unchecked", "ConstantConditions"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);

            ViewHolder holder = null;
            View view = null;
            // Only fresh views are inflated and wired, so the header's click listeners are bound
            // once and then travel with the recycled view.
            if (convertView == null) {
                holder = new ViewHolder();

                if (viewType == ITEM_FIRST) {
                    view = mInflater.inflate(R.layout.cell_todo_menu_top,
                            parent, false);
                    holder.menuItemSearch = view.findViewById(R.id.first_item_search);
                    holder.menuItemFeed = view.findViewById(R.id.first_item_feed);
                    holder.menuItemClose = view.findViewById(R.id.first_item_close);

                    holder.menuItemSearch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSearchClickListener.onClick(v);
                            dismiss();
                        }
                    });

                    holder.menuItemFeed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onFeedClickListener.onClick(v);
                            dismiss();
                        }
                    });

                    holder.menuItemClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });

                    // This gives the header's own children a staggered entrance, separate from the
                    // row animation set in show().
                    ViewGroup root = view.findViewById(R.id.first_root);
                    LayoutAnimationController mAnimController = new LayoutAnimationController(
                            AnimationUtils.loadAnimation(context,
                                    R.anim.anim_todo_menu_top), 0.2f);
                    root.setLayoutAnimation(mAnimController);
                } else {
                    view = mInflater.inflate(R.layout.cell_todo_menu_list,
                            parent, false);
                    holder.menuItemView = view.findViewById(R.id.menu_text);
                }

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // Text rows are rebound on every call because a recycled view may still show another
            // item. The header has no text to refresh.
            if (viewType != ITEM_FIRST) {
                holder.menuItemView.setText(menuItems[position - 1]);
            }

            return view;
        }

        /**
         * Only the fields for a view's own type are filled: menuItemView for text rows, or the
         * three icons for the header. The others stay null.
         */
        private class ViewHolder {
            TextView menuItemView;

            ImageView menuItemSearch;
            ImageView menuItemFeed;
            ImageView menuItemClose;
        }

    }

}
