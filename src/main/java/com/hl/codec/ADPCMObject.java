/*
 * Holds what ADPCMCodec.audioencode hands back: the step index and last value that are sent
 * alongside a frame, and the count of encoded bytes written.
 */
package com.hl.codec;

public class ADPCMObject {
	public ADPCMObject(short StepIdx, short LastVal, int CodeSize)
	{
		m_StepIdx = StepIdx;
		m_LastVal = LastVal;
		m_CodeSize = CodeSize;
	}
	
	public short GetStepIdx()
	{
		return m_StepIdx;
	}
	
	public short GetLastVal()
	{
		return m_LastVal;
	}
	
	public int GetCodeSize()
	{
		return m_CodeSize;
	}
	
	private short m_StepIdx;
	private short m_LastVal;
	int m_CodeSize;
}
