package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 项目进展列表中的一行：阶段（Stage）或进展（Progresses）。
 */
public class BaseEntity2 implements Serializable {

}
