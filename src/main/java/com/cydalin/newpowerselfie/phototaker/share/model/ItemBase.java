/*
 * Base item with a name, a status starting at UNKNOWN, and an id set once during construction.
 */
package com.cydalin.newpowerselfie.phototaker.share.model;

public abstract class ItemBase {
	private String name;
	private ItemStatus status = ItemStatus.UNKNOWN;
	private String id;

	public void setName(String name) {
		this.name = name;
	}

	public ItemStatus getStatus() {
		return status;
	}

	public void setStatus(ItemStatus status) {
		this.status = status;
	}

	protected abstract String computeId();

	public String getId() {
		return id;
	}

	public ItemBase() {
		// computeId runs before subclass field initializers, so it must not read subclass fields.
		id = computeId();
	}
}
