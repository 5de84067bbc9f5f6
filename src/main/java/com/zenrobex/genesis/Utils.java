package com.zenrobex.genesis;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {


	public static void CopyStream(InputStream is, OutputStream os)
	{
		try
		{
			final int buffer_size=1024;
			byte[] bytes=new byte[buffer_size];// BufferArray 이므로 데이터의 양이 클경우 이 만큼씩 읽어 들어오고 나가는 형태로 보면 되는 겁니다.
			while(true)
			{
				int count=is.read(bytes, 0, buffer_size);
				if(count==-1)
					break;
				os.write(bytes, 0, count);
			}
		}
		catch(Exception ex){}
	}

}
