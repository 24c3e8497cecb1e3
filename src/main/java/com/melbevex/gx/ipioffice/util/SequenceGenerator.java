/*
 * Hands out increasing int ids from one process-wide instance, starting at 1. The lock makes each
 * read-and-increment atomic across threads.
 */
package com.melbevex.gx.ipioffice.util;

/**
 * 序列生成器
 */
public class SequenceGenerator {
	private static SequenceGenerator instance = new SequenceGenerator();
	
	private int counter = 1;
	private final Object lock = new Object();
	
	private SequenceGenerator(){
		super();
	}
	
	/**
	 * 获取单例
	 */
	public static SequenceGenerator getInstance() {
		return instance;
	}

	/**
	 * 生成下一个int序列值
	 * @return 序列值
	 */
	public int nextId() {
		synchronized(lock){
			// The counter resets before returning, so Integer.MAX_VALUE is never handed out; after
			// MAX_VALUE - 1, the next id is 1.
			if(counter >= Integer.MAX_VALUE){
				//内部计数器重新计数
				counter = 1;
			}
			return counter++;
		}
	}
}
