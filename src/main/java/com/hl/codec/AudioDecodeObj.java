/*
 * Carries one received ADPCM frame together with the step index and last value needed to decode
 * it; the byte array is kept by reference, not copied.
 */
package com.hl.codec;

public class AudioDecodeObj {
	public AudioDecodeObj(short StepIdx, short LastVal, byte[] AudioData)
	{
		m_StepIdx = StepIdx;
		m_LastVal = LastVal;
		m_AudioData = AudioData;
	}
	
	public short GetStepIdx()
	{
		return m_StepIdx;
	}
	
	public short GetLastVal()
	{
		return m_LastVal;
	}
	
	public byte[] GetAudioData()
	{
		return m_AudioData;
	}
	
	
	short m_StepIdx;
	short m_LastVal;
	byte[] m_AudioData;
}
