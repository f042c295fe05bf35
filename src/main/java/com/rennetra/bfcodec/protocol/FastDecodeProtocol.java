/*
 * Loads FAST templates from the config directory and decodes FAST-encoded byte arrays into lists
 * of OpenFAST messages. The constructor picks the matching template file with the highest version
 * number, using getLatestTemplateFile and getComparisonVersion, and loads it into a registry
 * attached to one shared decoding Context. Each decode call reads messages until the stream ends
 * and then resets the context, so no dictionary state carries over to the next packet.
 */
package com.rennetra.bfcodec.protocol;

import com.rennetra.bfcodec.util.ConfigUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.openfast.ByteUtil;
import org.openfast.Context;
import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.codec.FastDecoder;
import org.openfast.error.FastException;
import org.openfast.template.TemplateRegistry;
import org.openfast.template.loader.XMLMessageTemplateLoader;

/**
 * 用于FAST压缩数据的路由（MkdData）<br>
 * <h2>功能</h2>
 * 1.根据不同的应用模版解码FAST压缩的数据
 * 2.解码后的数据是彼此独立的，多个应用模版对应多个相应的解码后的数据
 * 3.交易所路由解码后主要是数据包的头
 * 4.一个路由消息可以对应一个或多个实际的MDP应用消息包
 * <h2>使用说明</h2>
 * 1.decodeMessage只能一字节数组为参数，
 * 2. 对于从网络上接收的数据，需要截取指定长度的数据包作为输入
 */
public class FastDecodeProtocol implements IDecodeProtocol {
	/**
	 * Full path of the template file chosen by the constructor.
	 */
	private String tplPath = "";
	// 加载器
	private XMLMessageTemplateLoader loader = new XMLMessageTemplateLoader(false);
	// 可存储信息
	private Context context = new Context();
	// 模版注册器
	private TemplateRegistry templateRegistry = loader.getTemplateRegistry();

	// 从配置目录中加载版本最新的模版文件
	public FastDecodeProtocol(String tplPath)
	{
		String newFileName = "";
		String path = ConfigUtils.getConfigDir();//取得配置文件路径
		File f = new File(path);
		 if (!f.exists()) {
			return ;
		 }
		 File fa[] = f.listFiles();
		 ArrayList<String> fileNames = new ArrayList<String>();
		 // Only plain files whose names contain the given template name are candidates.
		 for (int i = 0; i < fa.length; i++) {
			 File fs = fa[i];
			 if (!fs.isDirectory())
			 {
				 String name = fs.getName();
				 if(name.contains(tplPath))
				 {
					 fileNames.add(name);
				 }
			 }
		 }
		 // Expects at least one matching file; with none, get(0) below throws, and with several
		 // the highest version wins.
		 if(fileNames.size()>1)
		  {
			  newFileName = getLatestTemplateFile(fileNames,tplPath);
			  this.tplPath = ConfigUtils.getConfigDir()+newFileName;
		  }else
		  {
			  this.tplPath = ConfigUtils.getConfigDir()+fileNames.get(0);
		  }
		loadFastTemplet(this.tplPath);
	}

	public String getLatestTemplateFile(List<String> fileNames,String tplPath)
	{
		String oldFileName = "";
		String name="";
		Boolean flag;
		for (String fileName : fileNames) {
			// Keeps digits and dots, drops leading dots, then drops the last character and
			// whatever follows it. For example, "Templates_2.1.4.xml" becomes "2.1.4.", then
			// "2.1.4".
			String newFileName =fileName.replaceAll("[^\\d.]", "").replaceAll("^\\.+", "").replaceAll(".[^.]*$", "");
			// The first file becomes the baseline; each later file replaces it only when its
			// version compares as newer.
			if(oldFileName.equals(""))
			{
				oldFileName = newFileName;
				name = fileName;
			}else
			{
				flag = getComparisonVersion(newFileName,oldFileName);
					if(flag)
					{
						oldFileName = newFileName;
						name = fileName;
					}
			}
		}
		return name;
	}

	public Boolean  getComparisonVersion(String fileNameNew,String fileNameOld)
	{
		String[] splitOld = fileNameOld.split("\\.");
	    String[] splitNew = fileNameNew.split("\\.");
	    // Taken when either version has a single segment, which is then compared numerically as
	    // the leading segment.
	    if ( !(splitOld.length >1)  || !(splitNew.length>1)) {   // 表示第一位没有经过点分割
	    	if (splitNew[0].equals("") && !splitOld.equals(""))   //第一位未经过点分割，且没有数字
	    	{
	    		return false;
	    	} if (!(splitNew[0].equals("") )&& splitOld[0].equals(""))
	    	{
	    		return true;
	    	} if( Integer.parseInt(splitNew[0])>Integer.parseInt(splitOld[0]))
	    	{
	    		return true;
	    	}
	    	if ( Integer.parseInt(splitNew[0]) < Integer.parseInt(splitOld[0])) {
	    		return false;
	    	} if ( Integer.parseInt(splitNew[0])==Integer.parseInt(splitOld[0])) {
	    		// Equal leading numbers favour the new version only if it has more segments, so
	    		// "2" against "2.5" returns false.
	    		return splitNew.length > splitOld.length;
	    	}
		} else if ( splitOld.length == splitNew.length ){  //如果两个文件的点分割为相等长度
			for ( int i=0; i<splitNew.length; i++ ){   //逐个按位比较大小
				if ( Integer.parseInt(splitNew[i])>Integer.parseInt(splitOld[i])) {
					return true;
				} if ( Integer.parseInt(splitNew[i]) < Integer.parseInt(splitOld[i])) {
					return false;
				}
			}
		} else{  // 两个版本号的分段数不同
			// For example "2.1.4" against "2.1": segments 0 and 1 are equal, and at i = 1 the old
			// version ends, so this returns true.
			for ( int i=0; i<Math.max(splitOld.length, splitNew.length); i++  )
			{
				if ( Integer.parseInt(splitNew[i])>Integer.parseInt(splitOld[i])) {
					return true;
				} if ( Integer.parseInt(splitNew[i]) < Integer.parseInt(splitOld[i])) {
					return false;
				} if ( i== splitNew.length-1){   // 前面各段相等时，分段较多的版本号更新
					return false;
				} if ( i== splitOld.length-1){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 解析FAST码
	 * 1.解析FAST数据的字节数组
	 * 2.返回解码后的FAST消息集合
	 */
	public List<GroupValue> decodeMessage(byte[] fastMsg) {
	    List<GroupValue> allFastMessages = new ArrayList<GroupValue>();
		String sEncodeFastBitString = "";
		InputStream in = null;
		FastDecoder decoder;
		Message message;
		
		// 将byte转为二进制输出
		try {
			allFastMessages.clear();

			// OpenFAST's ByteUtil turns the bytes into a bit string and then back into an input
			// stream for the decoder.
			sEncodeFastBitString = ByteUtil.convertByteArrayToBitString(fastMsg);

			in = ByteUtil.createByteStream(sEncodeFastBitString);
			// 解析FAST
			decoder = new FastDecoder(context, in);
			message = decoder.readMessage();
			while (message != null)
			{
				allFastMessages.add(message);
				message = decoder.readMessage();
			}
		} catch (FastException f) {
			// Code 104 is treated as the normal end of input and keeps the messages already read;
			// any other code is rethrown.
			if (f.getCode().getCode() != 104) {
				throw new FastException(f.getMessage(), f.getCode());
			}
		} finally {
			// 重置上下文信息
			context.reset();
		}
		return allFastMessages;
	}
	
	@Override
	public byte[] decodeMessage(ByteBuffer buf) {
		// Buffer input is not decoded by this class; it returns null.
		return null;
	}
	
	/**
	 * 加载应用模版
	 * @param filepath
	 */
	private void loadFastTemplet(String filepath) {
		// Set before load so it applies to the templates being read.
		loader.setLoadTemplateIdFromAuxId(true);
		try {
			// A null or empty path loads nothing, and the registry is still attached to the
			// context.
			if (filepath != null && !filepath.isEmpty()) {
				try (InputStream in = new FileInputStream(filepath)) {
					loader.load(in);
				}
			}
		} catch (IOException e) {
			// I/O failures while loading templates surface as an unchecked exception from the
			// constructor.
			throw new RuntimeException(e.getMessage(), e);
		}
		// Attaching the registry lets decoders built on this context resolve template IDs.
		context.setTemplateRegistry(templateRegistry);
	}
	
	public List<GroupValue> decodeMessageJSE(byte[] fastMsg) {
		
		ByteBuffer buffer = ByteBuffer.wrap(fastMsg);
		
		// 跳过首个停止位字节之前的内容
		byte b;
		// Skips every byte up to and including the first one with the high stop bit set, so 0x01
		// 0x82 starts decoding after 0x82; if no byte has that bit, buffer.get throws
		// BufferUnderflowException.
		do {
			b = buffer.get();
		} while ((b & 0x80) == 0);
		byte[] newMsg = new byte[buffer.remaining()];
		buffer.get(newMsg);
		
		List<GroupValue> allFastMessages = new ArrayList<GroupValue>();
		InputStream in = null;
		FastDecoder decoder;
		Message message;
		
		try {
			allFastMessages.clear();
			in = new ByteArrayInputStream(newMsg);
			decoder = new FastDecoder(context, in);
			message = decoder.readMessage();
			while (message != null) {
				allFastMessages.add(message);
				message = decoder.readMessage();
			}
		} catch (FastException f) {
			if (f.getCode().getCode() != 104) {
				throw new FastException(f.getMessage(), f.getCode());
			}
		} finally {
			// 重置上下文信息
			context.reset();
		}
		return allFastMessages;
	}

}
