/*
 * Plain holder of one installation record: six public string fields.
 */
package com.miterix.dealer.model;

public class InstallModel {

    public String ins_date, cust_name, device_model, cust_mob, cust_veh, dealer;
}
