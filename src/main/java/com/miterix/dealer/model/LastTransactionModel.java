/*
 * Plain holder of one ledger transaction: four public string fields.
 */
package com.miterix.dealer.model;

public class LastTransactionModel {

    public String amount, user, vehicle, entrytime;
}
