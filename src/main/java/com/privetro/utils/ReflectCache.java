/*
 * Pairs a ReflectASM MethodAccess with one method's index inside it; ReflectUtils stores one per
 * registered method and invokes through that index.
 */
package com.privetro.utils;

import com.esotericsoftware.reflectasm.MethodAccess;

/**
 * 反射缓存信息
 */
class ReflectCache {

    // 方法对应的索引
    private int index;

    // 方法
    private MethodAccess methodAccess;

    public ReflectCache(int index, MethodAccess methodAccess) {
        this.index = index;
        this.methodAccess = methodAccess;
    }


    public int getIndex() {
        return index;
    }

    public MethodAccess getMethodAccess() {
        return methodAccess;
    }


}
