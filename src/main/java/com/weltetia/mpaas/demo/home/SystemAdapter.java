/*
 * Shows systems in a grid, each with a title and an icon found by drawable name, and opens the
 * system's activity when a row is tapped. It is used directly on the home screen and nested inside
 * each category row, where setItems lets one adapter serve a new category. The click listener is
 * created once per holder and reads boundBean, so a recycled holder opens the item it currently
 * shows.
 */
package com.weltetia.mpaas.demo.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltetia.mpaas.demo.R;
import com.weltetia.mpaas.demo.config.UIConfig;

import java.util.List;

public class SystemAdapter extends RecyclerView.Adapter<SystemAdapter.SystemViewHolder> {

    /**
     * Changed only through setItems; getItemCount and bindHolder always read whichever list is
     * current.
     */
    private List<UIConfig.DataBean> items;

    @Override
    public void onBindViewHolder(SystemViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public SystemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SystemAdapter(List<UIConfig.DataBean> items) {
        this.items = items;
    }

    public SystemViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_system, parent, false);

        return new SystemViewHolder(parent.getContext(), view);
    }

    public void bindHolder(SystemViewHolder holder, int position) {
        holder.bind(this.items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null list is ignored and the previous one kept. The caller must notify the adapter
     * afterwards, as CategoryAdapter does with notifyDataSetChanged.
     */
    public void setItems(List<UIConfig.DataBean> items) {
        if(items != null) {
            this.items = items;
        }
    }

    static class SystemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView iconView;
        Context context;
        View.OnClickListener clickListener;
        // Item currently bound to this holder, read by the shared click listener
        UIConfig.DataBean boundBean;

        SystemViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            titleView = itemView.findViewById(R.id.textView);
            iconView = itemView.findViewById(R.id.imageView);
        }

        void bind(final UIConfig.DataBean bean) {
            boundBean = bean;
            titleView.setText(bean.getName());
            // getIdentifier returns 0 when no drawable with that name exists in this package.
            int id = context.getResources().getIdentifier(bean.getDrawable(), "drawable", context.getPackageName());
            iconView.setImageResource(id);

            // Built on the first bind only; later binds just update boundBean, which the listener
            // reads at click time.
            if (clickListener == null) {
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // There is no empty check here: the activity name is used as the class
                        // name inside this app's package, and the entry's name goes in the "title"
                        // extra.
                        ComponentName component = new ComponentName(context.getPackageName(), boundBean.getActivityName());
                        Intent intent = new Intent();
                        intent.setComponent(component);
                        intent.putExtra("title", boundBean.getName());
                        context.startActivity(intent);
                    }
                };

                // The whole row is the tap target, not only the icon.
                itemView.setOnClickListener(clickListener);
            }
        }
    }
}
