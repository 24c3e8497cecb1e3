/*
 * Serializable group with an id, a name and a contact count. The two-argument constructor sets the
 * id and the name and leaves count at 0 until setCount is called.
 */
package com.melbevex.gx.ipioffice.model;

import java.io.Serializable;

/**
 * 群组
 */
public class Group implements Serializable {

	private static final long serialVersionUID = -6975939211108680923L;
	private int Id;				// ID
	private String name;		// 名称  
	private int count;			// 联系人数量
	
	public Group() {
	}
	 
	public Group(int id, String name) {
		super();
		this.Id = id;
		this.name = name;
	}
	public int getCount() {
		return count;
	}
	public int getId() {
		return Id;
	}

	public String getName() {
		return name;
	}
	public void setCount(int count) {
		this.count = count;
	}

	public void setId(int id) {
		this.Id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Prints all three fields, including count.
		return "Group [Id=" + Id + ", name=" + name + ", count=" + count + "]";
	}
}
