/*
 * Plain holder of one renewal record, filled by RenewalActivity.
 */
package com.miterix.dealer.model;

public class RenewalModel {

    public String veh, name, mob, plan, expiry;
}
