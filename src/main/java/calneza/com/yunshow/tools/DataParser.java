/*
 * A contract for building a MeasureData from an input stream; parse may throw any exception on bad
 * input.
 */
package calneza.com.yunshow.tools;

import java.io.InputStream;

import calneza.com.yunshow.bean.MeasureData;

/**
 * Reads a measurement system definition from a stream.
 */
public interface DataParser {

	public MeasureData parse(InputStream mInputStream) throws Exception;

}
