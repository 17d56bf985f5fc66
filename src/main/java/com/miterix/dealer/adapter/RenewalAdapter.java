/*
 * Binds RenewalModel items to row_renewal rows, putting vehicle, name, mobile, plan and expiry
 * into five text views by id. RenewalActivity passes its own renewals list, so the adapter shows
 * whatever that list holds. A recycled convertView is reused with every text rewritten.
 */
package com.miterix.dealer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miterix.dealer.R;
import com.miterix.dealer.model.RenewalModel;

import java.util.ArrayList;

public class RenewalAdapter extends ArrayAdapter<RenewalModel> {

    public RenewalAdapter(Context context, ArrayList<RenewalModel> list) {
        super(context, R.layout.row_renewal, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView saves an inflate for each scrolled row.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_renewal, parent, false);
        RenewalModel model = getItem(position);
        ((TextView) row.findViewById(R.id.txtVeh)).setText(model.veh);
        ((TextView) row.findViewById(R.id.txtName)).setText(model.name);
        ((TextView) row.findViewById(R.id.txtMob)).setText(model.mob);
        ((TextView) row.findViewById(R.id.txtPlan)).setText(model.plan);
        ((TextView) row.findViewById(R.id.txtExpiry)).setText(model.expiry);
        return row;
    }
}
