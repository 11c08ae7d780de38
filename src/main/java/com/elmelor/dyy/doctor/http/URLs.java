package com.elmelor.dyy.doctor.http;

/**
 * 各接口实现类的标记接口。
 */
public interface URLs {
}
