/*
 * Serialises a CacheRecord as the text "version;key;value;payloadhex", then scrambles it by
 * complementing every byte and hex-encoding the result. decodeRecord undoes these steps in reverse
 * order. Both directions convert between strings and bytes with the platform default charset, so
 * they must run under the same default.
 */
package com.nd.commplatform.local;

public class HexCodec {	
	private static final String SEPARATOR = ";";
	
	private static char[] HEX_DIGITS = {
		'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'
	};
	
	
	
	public static CacheRecord decodeRecord(byte[] s)
	{
		String text = new String(s);
		text = unscramble(text);
		
		// The split is on the separator, so key and value must not contain ';' or every field
		// after them shifts.
		String[] items = text.split(HexCodec.SEPARATOR);
		
		CacheRecord record = new CacheRecord();
		
		record.version = Integer.parseInt(items[0]);
		record.key = items[1];
		record.value = items[2];
		record.payload = fromHex(items[3]);		
		
		return record;
	}
	public static String scramble(String text)
	{
		if (text == null)
		{
			text = null;
		}
		else
		{
			byte[] data = text.getBytes();
			
			for (int x = 0; x < data.length; x++)
			{
				// This is a bitwise NOT. For example 'A' (0x41) becomes 0xBE, which toHex renders
				// as "be". unscramble applies the same NOT to restore it.
				data[x] = (byte) (~data[x]);
			}
			
			text = toHex(data);
		}
		
		return text;
	}

	public static byte[] encodeRecord(CacheRecord r)
	{
		StringBuilder builder = new StringBuilder();
		
		builder.append(r.version).append(HexCodec.SEPARATOR);
		builder.append(r.key).append(HexCodec.SEPARATOR);
		builder.append(r.value).append(HexCodec.SEPARATOR);
		
		for (int x = 0; x < r.payload.length; x++)
		{
			// %02x on a byte gives two digits even for negative values (for example -1 gives
			// "ff"), so fromHex can read the payload back in pairs.
			builder.append(String.format("%02x", r.payload[x]));
		}
		
		return scramble(builder.toString()).getBytes();
	}
	
	private static String toHex(byte[] bytes)
	{
		StringBuilder buffer = new StringBuilder(bytes.length * 2);
        
		for (int i = 0; i < bytes.length; i++) 
        { 
            buffer.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]); 
            buffer.append(HEX_DIGITS[bytes[i] & 0x0f]);
        } 
		
		return buffer.toString();
	}
	private static byte[] fromHex(String hex) {
		// Each byte takes two characters, so a string of odd length cannot be paired and is
		// rejected.
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException();
		}
		char[] buffer = hex.toCharArray();
		
		byte[] data = new byte[hex.length() / 2];
		
		int x=0;
		for (int i = 0, n = hex.length(); i<n; i+=2) {
			int value = Integer.parseInt(""+buffer[i]+buffer[i+1], 16)&0xFF;
			data[x++] = (byte) value;
		}
		
		return data;
	}
	private static String unscramble(String hex) 	{
		byte[] data = fromHex(hex);
		
		for (int x = 0; x < data.length; x++) {
			data[x] = (byte) (~data[x]);
		}
		
		String result = new String(data);
		
		return result;
	}

	public static class CacheRecord 	{
		public int version;
		
		public String key;
		
		public String value;
		
		public byte[] payload;
	}
}
