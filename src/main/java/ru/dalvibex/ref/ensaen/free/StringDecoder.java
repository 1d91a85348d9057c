package ru.dalvibex.ref.ensaen.free;

import java.io.UnsupportedEncodingException;

public class StringDecoder {
	
	// XOR key applied last while decoding (placeholder, 1024 bytes)
	byte[] xorMaskA = new byte[1024];
	
	// per-block permutation table (placeholder, 1024 entries)
	int[] shuffleIndices = new int[1024];
	
	// XOR key applied first while decoding (placeholder, 1024 bytes)
	byte[] xorMaskC = new byte[1024];

	public String decode(byte[] buffer) {
		int textLength = buffer.length;
		int mixBufferLen = 0x400;
		// Ceiling division: 2500 bytes give 3 blocks, of 1024, 1024 and 452 bytes.
		int mixBlockCount = (textLength - 1) / mixBufferLen + 1;
		int[] mixIndices = new int[mixBufferLen];

		// first XOR layer, key index is the 1-based position modulo the block size
		for(int i = 1; i <= textLength; i++) {
			// Reduces i modulo 1024, so the byte at index k uses key entry (k+1) mod 1024.
			int jMask = i;
			while(jMask >= mixBufferLen)
				jMask -= mixBufferLen;
			buffer[i-1] = (byte) (buffer[i-1] ^ xorMaskC[jMask]);
		}
		
		// undo the permutation of every block
		for(int i = 0; i < textLength; i += mixBufferLen) {
			int len = textLength-i;
			if(len > mixBufferLen)
				len = mixBufferLen;

			int idx = 0;
			for(int j = 0; j <= mixBufferLen-1; j++) {
				// Keeps only the table entries that fall inside a short final block, in table
				// order. This assumes the table is a permutation of 0..1023.
				if (shuffleIndices[j] < len) {
					mixIndices[idx] = shuffleIndices[j];
					idx += 1;
				}
			}

			// Swaps run from the last position down, undoing a pass made in ascending order.
			for(int j = len-1; j >= 0; j--) {
				byte t = buffer[i+j];
				buffer[i+j] = buffer[i+mixIndices[j]];
				buffer[i+mixIndices[j]] = t;
			}
		}

		// second XOR layer
		for(int i = 1; i <= textLength; i++) {
			int jMask = i;
			while(jMask >= mixBufferLen)
				jMask -= mixBufferLen;
			buffer[i-1] = (byte) (buffer[i-1] ^ xorMaskA[jMask]);
		}

		// every block ends with 24 padding bytes that are dropped
		byte[] decodedBuffer = new byte[textLength - mixBlockCount * 24];
		int outIdx = 0;

		for(int i = 0; i <= textLength-1; i++) {
			int mixBlockStart = i/mixBufferLen*mixBufferLen;
			int mixStringLen = textLength-mixBlockStart;
			if(mixStringLen>mixBufferLen)
				mixStringLen = mixBufferLen;
			if(i < mixBlockStart+mixStringLen - 24) {
				decodedBuffer[outIdx] = buffer[i];
				outIdx += 1;
			}
		}

		String decodedString;
		try {
			decodedString = new String(decodedBuffer, "UTF-8");
		}
		catch(UnsupportedEncodingException e) {decodedString = "error while decoding";}
		
		return decodedString;
	}

}
