/*
 * Shows a grid of entries, each with a title and an icon looked up by drawable name. Tapping an
 * icon starts the entry's activity by class name inside this app's package and passes the entry
 * name as the "title" extra. Entries with no activity name show a message dialog instead. Each
 * holder builds its dialog once and its click listener on first bind, and the listener reads
 * boundBean so it always acts on the item currently bound.
 */
package com.weltetia.mpaas.demo.home;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.weltetia.mpaas.demo.R;
import com.weltetia.mpaas.demo.config.UIConfig;

import java.util.List;

public class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.ModuleViewHolder> {

    /**
     * Held by reference; this adapter has no setter, so the list passed to the constructor is the
     * one shown.
     */
    private List<UIConfig.DataBean> items;

    @Override
    public void onBindViewHolder(ModuleViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public ModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ModuleAdapter(List<UIConfig.DataBean> items) {
        this.items = items;
    }

    public ModuleViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module, parent, false);

        return new ModuleViewHolder(parent.getContext(), view);
    }

    public void bindHolder(ModuleViewHolder holder, int position) {
        holder.bind(this.items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ModuleViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView iconView;
        Context context;
        View.OnClickListener clickListener;
        /**
         * Built once per holder in the constructor and reused on every tap; its single button
         * dismisses it.
         */
        Dialog dialog;
        // Item currently bound to this holder, read by the shared click listener
        UIConfig.DataBean boundBean;

        ModuleViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            titleView = itemView.findViewById(R.id.textView);
            iconView = itemView.findViewById(R.id.imageView);

            // The anonymous button handler reads the dialog field only when clicked, by which time
            // this assignment has completed.
            dialog = new AlertDialog.Builder(context)
                    .setMessage("请到控制台体验")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int id) {
                            dialog.dismiss();
                        }
                    }).create();
        }

        void bind(final UIConfig.DataBean bean) {
            boundBean = bean;
            titleView.setText(bean.getName());
            // Resolves the drawable by resource name at runtime; getIdentifier returns 0 when no
            // drawable of that name exists in this package.
            int id = context.getResources().getIdentifier(bean.getDrawable(), "drawable", context.getPackageName());
            iconView.setImageResource(id);

            // Created only on the first bind. Rebinds of a recycled holder keep the same listener,
            // which is why it reads boundBean and not the bean parameter.
            if (clickListener == null) {
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // TextUtils.isEmpty treats both null and "" as empty, so either one shows
                        // the dialog before any ComponentName is built.
                        if(TextUtils.isEmpty(boundBean.getActivityName())) {
                            dialog.show();
                        } else {
                            ComponentName component = new ComponentName(context.getPackageName(), boundBean.getActivityName());
                            Intent intent = new Intent();
                            intent.setComponent(component);
                            intent.putExtra("title", boundBean.getName());
                            context.startActivity(intent);
                        }
                    }
                };

                // Only the icon is clickable, not the whole row.
                iconView.setOnClickListener(clickListener);
            }
        }
    }
}
