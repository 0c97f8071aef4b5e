/*
 * Groups a chat contact's name with lists of numbers and labels. The constructor and setters store
 * the caller's list objects themselves, not copies, so later changes the caller makes show through
 * the getters. Passing null replaces the empty default lists.
 */
package com.ca.dao;

import java.util.ArrayList;
import java.util.List;

public class CSChatContact {




	public String name ="";
	public List<String> numbers= new ArrayList<String>();
	public List<String> labels = new ArrayList<String>();

	public CSChatContact(String name, List<String> numbers, List<String> labels){
		this.name= name;
		this.numbers =numbers;
		this.labels = labels;
	}

	public List<String> getLabels() {
		return labels;
	}

	public String getName() {
		return name;
	}

	public List<String> getNumbers() {
		return numbers;
	}

	public void setLabels(List<String> labels) {
		this.labels = labels;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNumbers(List<String> numbers) {
		this.numbers = numbers;
	}


}
