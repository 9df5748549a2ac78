package com.obvizo.v2.models;

/**
 * Page information of a SoundCloud list ("service":"soundcloud").
 */
public class GBSoundCloudPageinfo extends GBPageinfos {

	/**
	 * Kept fixed so that serialized page information still reads back.
	 */
	private static final long serialVersionUID = 1L;
}
