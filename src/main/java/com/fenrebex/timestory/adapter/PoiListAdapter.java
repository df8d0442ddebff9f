/*
 * Lists nearby points of interest: each row shows the POI name and its distance from the latLng
 * given at construction, computed by GetJuLiUtils with "km" appended. Tapping a row copies the
 * name into the etState field the caller passed in, so the adapter writes into a view it does not
 * own.
 */
package com.fenrebex.timestory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.fenrebex.timestory.R;
import com.fenrebex.timestory.utils.GetJuLiUtils;

import java.util.List;

/**
 * 地图选点的周边地址列表：显示名称与到选中点的距离，点击后填入地址栏
 */
public class PoiListAdapter extends BaseAdapter {
    private Context context;
    private List<PoiInfo> poiList;
    private EditText etState;
    /**
     * Reference point for every distance; it is set only in the constructor, so a new point needs
     * a new adapter.
     */
    private LatLng latLng;

    public PoiListAdapter(Context context, List<PoiInfo> poiList, EditText etState, LatLng latLng) {
        this.context = context;
        this.poiList = poiList;
        this.etState = etState;
        this.latLng = latLng;
    }

    @Override
    public int getCount() {
        return poiList.size();
    }

    @Override
    public Object getItem(int position) {
        return poiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_poi, parent, false);
            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(R.id.tv_name);
            holder.tvDistance = convertView.findViewById(R.id.tv_distance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PoiInfo poiInfo = poiList.get(position);
        holder.tvName.setText(poiInfo.name);
        // Arguments go longitude before latitude for both points, the POI first and the reference
        // second; the result is shown as returned, followed by km.
        holder.tvDistance.setText(GetJuLiUtils.getDistance(poiInfo.location.longitude, poiInfo.location.latitude, latLng.longitude, latLng.latitude) + "km");
        // The listener is reset on every bind so that a recycled row writes the name of its
        // current POI, not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etState.setText(poiInfo.name);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvDistance;
    }
}
