/*
 * Exposes native ADPCM encoding and decoding; both init routines run once when the class is first
 * loaded.
 */
package com.hl.codec;

public class ADPCMCodec {
	public native static int encodeInit();
	public native static int decodeInit();
	public native ADPCMObject audioencode( short[] pcm, int pcmBytes, byte[] code);
	public native int audiodecode(byte[] code, int InBytes, short[] pcm, short StepIdx, short LastVal);

	static {  
		decodeInit();
		encodeInit();
	}
	
	/**
	 * Reruns both init calls and always returns 0.
	 */
	public int codecInit(){
		decodeInit();
		encodeInit();
		return 0;
	}
}
