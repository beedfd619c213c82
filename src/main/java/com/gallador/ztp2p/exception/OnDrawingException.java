/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package com.gallador.ztp2p.exception;

/**
 * 环形图无法绘制所给数据时抛出（如颜色和数值个数不同）。
 */
public class OnDrawingException extends Exception {

	public OnDrawingException(String message) {
		super(message);
	}
}
