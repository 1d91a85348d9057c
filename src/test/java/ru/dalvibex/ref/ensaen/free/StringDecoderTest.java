/*
 * Checks StringDecoder by decoding text that the local encode builds from the decoder's own tables
 * and comparing it with the input. This runs once with a new decoder's tables and once with tables
 * filled from formulas.
 */
package ru.dalvibex.ref.ensaen.free;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class StringDecoderTest {
	
	@Test
	public void decodesTwoBlocksWithShippedTables() {
		assertDecodes(new StringDecoder());
	}
	
	@Test
	public void undoesXorLayersSwapsAndPaddingWithNonZeroTables() {
		StringDecoder decoder = new StringDecoder();
		for(int k = 0; k < 1024; k++) {
			decoder.xorMaskA[k] = (byte) (k * 7 + 1);
			decoder.xorMaskC[k] = (byte) (k * 13 + 5);
			// 337 is odd, so k * 337 % 1024 takes each value 0..1023 exactly once and the indices
			// form a permutation.
			decoder.shuffleIndices[k] = k * 337 % 1024;
		}
		assertDecodes(decoder);
	}
	
	// 60 x 22 bytes: a full block of 1000 text bytes, then a short one of 320
	private static void assertDecodes(StringDecoder decoder) {
		StringBuilder text = new StringBuilder();
		for(int i = 0; i < 60; i++)
			text.append("Привет, мир! ");
		byte[] plain = text.toString().getBytes(StandardCharsets.UTF_8);
		assertEquals(text.toString(), decoder.decode(encode(decoder, plain)));
	}
	
	// the reverse of decode: pad each 1000 text bytes with 24, XOR A, swap in ascending order, XOR C
	private static byte[] encode(StringDecoder decoder, byte[] plain) {
		// This is the ceiling of length over 1000: 1320 bytes give 2 blocks and a 1368-byte
		// buffer, whose last block is 320 + 24 bytes.
		int blocks = (plain.length - 1) / 1000 + 1;
		byte[] buffer = new byte[plain.length + blocks * 24];
		for(int b = 0; b < blocks; b++)
			System.arraycopy(plain, b * 1000, buffer, b * 1024, Math.min(1000, plain.length - b * 1000));
		xor(buffer, decoder.xorMaskA);
		for(int i = 0; i < buffer.length; i += 1024) {
			int len = Math.min(1024, buffer.length - i);
			// Keeps the table indices below len, in table order, so in the 344-byte last block
			// every swap stays inside it.
			int[] mixIndices = new int[1024];
			int idx = 0;
			for(int index : decoder.shuffleIndices)
				if(index < len)
					mixIndices[idx++] = index;
			for(int j = 0; j < len; j++) {
				byte t = buffer[i+j];
				buffer[i+j] = buffer[i+mixIndices[j]];
				buffer[i+mixIndices[j]] = t;
			}
		}
		xor(buffer, decoder.xorMaskC);
		return buffer;
	}
	
	private static void xor(byte[] buffer, byte[] mask) {
		for(int k = 0; k < buffer.length; k++)
			buffer[k] ^= mask[(k + 1) % 1024];
	}
}
