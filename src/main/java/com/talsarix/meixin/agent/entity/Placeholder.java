package com.talsarix.meixin.agent.entity;

import java.io.Serializable;

/**
 * 资产列表中的一行：投资（Invest）或房产（Property）。
 */
public class Placeholder implements Serializable {

}
