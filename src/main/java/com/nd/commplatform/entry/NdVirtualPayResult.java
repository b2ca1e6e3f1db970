package com.nd.commplatform.entry;

/**
 * 虚拟商品购买结果
 */
public class NdVirtualPayResult {
}
