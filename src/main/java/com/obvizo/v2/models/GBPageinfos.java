package com.obvizo.v2.models;

import java.io.Serializable;

/**
 * Information about the page or account behind a list (the list's "page_info"/"account_info").
 */
public class GBPageinfos implements Serializable {

	/**
	 * Kept fixed so that serialized page information still reads back.
	 */
	private static final long serialVersionUID = 1L;
}
