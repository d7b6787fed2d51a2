package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 融资等实体的基类。
 */
public class BaseEntity implements Serializable {

}
