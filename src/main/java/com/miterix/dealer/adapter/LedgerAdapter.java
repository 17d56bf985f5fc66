/*
 * Binds LastTransactionModel items to row_ledger rows, putting amount, user, vehicle and entry
 * time into the row's four text views by id. A recycled convertView is reused, and all four texts
 * are overwritten on each call, so a reused row never shows the previous transaction.
 */
package com.miterix.dealer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miterix.dealer.R;
import com.miterix.dealer.model.LastTransactionModel;

import java.util.ArrayList;

public class LedgerAdapter extends ArrayAdapter<LastTransactionModel> {

    public LedgerAdapter(Context context, ArrayList<LastTransactionModel> list) {
        super(context, R.layout.row_ledger, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_ledger, parent, false);
        // getItem reads from the list passed to the constructor.
        LastTransactionModel model = getItem(position);
        ((TextView) row.findViewById(R.id.txtAmount)).setText(model.amount);
        ((TextView) row.findViewById(R.id.txtUser)).setText(model.user);
        ((TextView) row.findViewById(R.id.txtVehicle)).setText(model.vehicle);
        ((TextView) row.findViewById(R.id.txtEntryTime)).setText(model.entrytime);
        return row;
    }
}
