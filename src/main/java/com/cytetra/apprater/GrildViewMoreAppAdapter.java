/*
 * Binds the downloaded app list to the exit dialog's grid. Each cell shows the item's title,
 * recoloured when a title colour is set, and an icon fetched in the background from storeData plus
 * the item's image link. Rows are recycled through a ViewHolder kept in a view tag, and each bound
 * view also carries its item under id_set_itemmodel, which AppRater's click handler reads.
 */
package com.cytetra.apprater;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytetra.apprater.model.Model;
import com.cytetra.apprater.model.RaterModel;
import com.cytetra.apprater.request.DownloadImageTask;
import com.cytetra.apprater.request.LoadImageInfo;

import java.util.List;

public class GrildViewMoreAppAdapter extends BaseAdapter {
    private List<Model> mListData;

    private String mStoreData;

    private RaterModel raterModel;

    public GrildViewMoreAppAdapter(RaterModel raterModel, List<Model> listModel, String storeData) {
        this.raterModel = raterModel;
        this.mListData = listModel;
        this.mStoreData = storeData;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Model getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; clicks are resolved through the view tag instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(raterModel.context()).inflate(R.layout.signle_more_app, parent, false);
            viewHolder.mImgIconMoreApp = convertView.findViewById(R.id.icon_more_app);
            viewHolder.mTvTilte = convertView.findViewById(R.id.title_more_app);
            convertView.setTag(R.id.id_setvewholder, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.id_setvewholder);
        }

        // Set on every bind, not only on creation, so a recycled view always carries the item it
        // now shows.
        convertView.setTag(R.id.id_set_itemmodel, getItem(position));
        viewHolder.mTvTilte.setText(getItem(position).getmTilte());

        processTextColor(viewHolder.mTvTilte);

        // The icon URL is plain concatenation: storeData "base/" and image link "a.png" give
        // "base/a.png". A new download task starts on every bind, including rebinds of recycled
        // views.
        String urlLoadImage = this.mStoreData + getItem(position).getmLinkImage();
        DownloadImageTask.newDownloadImageTask(LoadImageInfo.newLoadImageInfo(raterModel.context(), viewHolder.mImgIconMoreApp)
                .packageName(raterModel.getClass().getPackage().getName())).
                execute(urlLoadImage);
        return convertView;
    }

    private void processTextColor(TextView mTvTilte) {
        // NO_COLOR keeps the layout's own text colour.
        if (raterModel.titleColor() != RaterModel.NO_COLOR) {
            mTvTilte.setTextColor(raterModel.titleColor());
        }
    }

    private class ViewHolder {

        private ImageView mImgIconMoreApp;

        private TextView mTvTilte;

    }
}
