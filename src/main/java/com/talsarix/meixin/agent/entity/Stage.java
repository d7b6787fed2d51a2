/*
 * Serializable project stage extending BaseEntity2, with a Container of Progresses, a title,
 * content, an id and a state held as both stateId and stateName.
 */
package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 项目阶段。
 */
public class Stage extends BaseEntity2 implements Serializable {

	private Container<Progresses> progresses;

	private String title;

	private String content;

	private int id;

	/**
	 * stateId and stateName are set independently and nothing here keeps them consistent, so a
	 * caller changing the state must set both.
	 */
	private int stateId;

	private String stateName;

	public Container<Progresses> getProgresses() {
		return progresses;
	}

	public void setProgresses(Container<Progresses> progresses) {
		this.progresses = progresses;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setStateId(int stateId) {
		this.stateId = stateId;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getStateName() {
		return stateName;
	}
}
