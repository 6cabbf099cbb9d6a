/*
 * One page of cash records, with a count field alongside the list.
 */
package com.brabevel.mobile.doctorclient.models;

import java.io.Serializable;
import java.util.List;

public class CashRecordWrapper implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<CashRecord> list;
    public int count;
}
