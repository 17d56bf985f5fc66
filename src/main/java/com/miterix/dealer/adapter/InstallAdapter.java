/*
 * Binds InstallModel items to row_install rows for a ListView, writing the six string fields into
 * the row's text views by id. A recycled convertView is reused rather than inflated again. Every
 * field is set on each call, so no text from the earlier item stays behind.
 */
package com.miterix.dealer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miterix.dealer.R;
import com.miterix.dealer.model.InstallModel;

import java.util.ArrayList;

public class InstallAdapter extends ArrayAdapter<InstallModel> {

    public InstallAdapter(Context context, ArrayList<InstallModel> list) {
        super(context, R.layout.row_install, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with attachToRoot false lets the ListView attach the row itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_install, parent, false);
        InstallModel model = getItem(position);
        ((TextView) row.findViewById(R.id.txtInsDate)).setText(model.ins_date);
        ((TextView) row.findViewById(R.id.txtCustName)).setText(model.cust_name);
        ((TextView) row.findViewById(R.id.txtDeviceModel)).setText(model.device_model);
        ((TextView) row.findViewById(R.id.txtCustMob)).setText(model.cust_mob);
        ((TextView) row.findViewById(R.id.txtCustVeh)).setText(model.cust_veh);
        ((TextView) row.findViewById(R.id.txtDealer)).setText(model.dealer);
        return row;
    }
}
