/*
 * Lists system categories in a RecyclerView, one row per category, and gives each row a nested
 * three-column grid of the systems that belong to it. The framework callbacks hand off to
 * createHolder and bindHolder. The holder's bind resolves the category's system keys against the
 * global system list from UIConfig and passes the result to a SystemAdapter. That adapter is
 * created on a row's first bind and reused on every later bind.
 */
package com.weltetia.mpaas.demo.home;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltetia.mpaas.demo.R;
import com.weltetia.mpaas.demo.config.UIConfig;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private static final String TAG = "d";

    /**
     * Held by reference, not copied, and read directly by getItemCount and bindHolder, so any
     * outside change to this list must be followed by a change notification.
     */
    private List<UIConfig.SystemCategoryBean> categories;

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CategoryAdapter(List<UIConfig.SystemCategoryBean> categories) {
        this.categories = categories;
    }

    public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_system_category, parent, false);

        return new CategoryViewHolder(parent.getContext(), view);
    }

    public void bindHolder(CategoryViewHolder holder, int position) {
        holder.bind(categories.get(position), position);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        RecyclerView systemRecycler;
        Context context;
        View topDivider;
        View bottomDivider;

        CategoryViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            titleView = itemView.findViewById(R.id.category_title);
            systemRecycler = itemView.findViewById(R.id.system_recycler);
            topDivider = itemView.findViewById(R.id.top_divider);
            bottomDivider = itemView.findViewById(R.id.bottom_divider);
        }

        void bind(final UIConfig.SystemCategoryBean bean, int position) {
            titleView.setText(bean.getName());

            // A recycled row still has the adapter from an earlier bind, so only the first bind
            // per holder builds the adapter and grid manager; later binds swap the item list and
            // refresh it.
            SystemAdapter systemAdapter = (SystemAdapter) systemRecycler.getAdapter();
            if (systemAdapter == null) {
                systemAdapter = new SystemAdapter(resolveSystems(bean.getSystemKeys()));
                systemRecycler.setAdapter(systemAdapter);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
                systemRecycler.setLayoutManager(gridLayoutManager);
            } else {
                // setItems ignores null, but resolveSystems always returns a new list, so the
                // items are always replaced here.
                systemAdapter.setItems(resolveSystems(bean.getSystemKeys()));
                systemAdapter.notifyDataSetChanged();
            }

            // Both states must be set because holders are recycled: a row first bound at position
            // 0 and later reused elsewhere would otherwise keep its top divider.
            if(position == 0) {
                // 第一个分组，顶端显示分割线
                topDivider.setVisibility(View.VISIBLE);
            } else {
                topDivider.setVisibility(View.GONE);
            }
        }

        /**
         * Keeps the order of systemKeys and takes the first system whose key matches each one, so
         * duplicate keys give duplicate entries. Example: keys {"a", "x"} with only "a" among the
         * systems gives a one-element list and one debug log for "x".
         */
        private List<UIConfig.DataBean> resolveSystems(String[] systemKeys) {
            List<UIConfig.DataBean> result = new ArrayList<>();
            for (String systemKey : systemKeys) {
                for (UIConfig.DataBean systemBean : UIConfig.getSystems()) {
                    if (systemBean.getKey().equals(systemKey)) {
                        result.add(systemBean);
                        // Clearing the loop variable marks the key as found, so the check after
                        // the inner loop logs only keys that matched nothing.
                        systemKey = null;
                        break;
                    }
                }
                if (systemKey != null) {
                    Log.d(TAG, String.format("Not found system bean '%s'.", systemKey));
                }
            }
            return result;
        }
    }
}
