/*
 * A Serializable base for entities. All three table hooks throw UnsupportedOperationException
 * unless a subclass overrides them.
 */
package com.evredor.sfdj.shop.entity;

import android.content.ContentValues;

import java.io.Serializable;

public abstract class BaseEntity implements Serializable {
	private static final long serialVersionUID = 6000213392940512651L;

	public ContentValues toValues() {
		throw new UnsupportedOperationException();
	}

	public String createTable() {
		throw new UnsupportedOperationException();
	}
	public String updateTable(){
		throw new UnsupportedOperationException();
	}
}
