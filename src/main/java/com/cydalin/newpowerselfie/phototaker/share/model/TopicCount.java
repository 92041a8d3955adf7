/*
 * Counter for one topic with a name, title and alias, ordered so higher counts come first and
 * equal counts fall back to name order. compareTo accepts only other TopicCount objects and
 * delegates to compareByCount. equals and hashCode use every field, including count, so increment
 * changes both. FriendStore serializes instances when a friend group is saved.
 */
package com.cydalin.newpowerselfie.phototaker.share.model;

import java.io.Serializable;

public class TopicCount implements Serializable, Cloneable, Comparable {

	private String name;
	private String title;
	private int count = 0;
	private String topic;
	private String alias;

	@Override
	public int compareTo(Object t) {
		TopicCount tc = (TopicCount) t;
		return compareByCount(tc);
	}

	public TopicCount(String topic) {
		this.topic = topic;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the alias
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * @param alias
	 *            the alias to set
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * Changes count, so re-sort or re-hash any collection holding this object after calling.
	 */
	public void increment() {
		count++;
	}

	/**
	 * Returns 1 when this count is lower, so sorting puts larger counts first: counts 5 vs 3 give
	 * -1, and 5 is placed before 3. Equal counts compare names, so name must be non-null then.
	 */
	public int compareByCount(TopicCount tc2) {
		if (count < tc2.count)
			return 1;
		if (count == tc2.count)
			return name.compareTo(tc2.name);
		return -1;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((alias == null) ? 0 : alias.hashCode());
		result = prime * result + count;
		result = prime * result + ((topic == null) ? 0 : topic.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TopicCount other = (TopicCount) obj;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		if (alias == null) {
			if (other.alias != null)
				return false;
		} else if (!alias.equals(other.alias))
			return false;
		if (count != other.count)
			return false;
		if (topic == null) {
			if (other.topic != null)
				return false;
		} else if (!topic.equals(other.topic))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

}
