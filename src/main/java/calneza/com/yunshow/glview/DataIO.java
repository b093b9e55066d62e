/*
 * Loads a little-endian binary mesh file into MeshData, then builds measurement strings from it
 * and, for mid-sized meshes, splits it in two. Read, ReadEx and ReadAss each skip a 5-byte header
 * and then read sections in a fixed order: vertices, colors, triangles, measurement points and
 * measurement objects, each led by a count that checkCount checks against the file size. The text
 * methods read MeshData's measurement arrays at fixed offsets, so they need a load or DataDetect
 * first to size those arrays. SplitMesh reads MeshData and fills desperateData and desperateFlag.
 * The read loops use the inherited index and component fields as counters.
 */
package calneza.com.yunshow.glview;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.Date;

class DataIO extends Data {

	/**
	 * Scratch space for the header and for each 4-byte count or value. It has five bytes so the
	 * header fits, and WrapInt reads only the first four.
	 */
	byte[] Buffer;
	/**
	 * Replaced on every WrapInt and WrapFloatEx call.
	 */
	ByteBuffer bufferWrap;
	ByteBuffer bufferWrapEx;

	/**
	 * Holds the two parts built by SplitMesh; both entries are null after a call that does not
	 * split.
	 */
	Data[] desperateData;
	
	/**
	 * Set to true only by a SplitMesh call that fills desperateData.
	 */
	boolean desperateFlag;
			
	/**
	 * Every read method fills this object, and the text and split methods read from it. Each read
	 * gives it new arrays.
	 */
	Data MeshData;

	public DataIO() {
		super();
		Buffer = new byte[5];
		bufferWrapEx = ByteBuffer.allocateDirect(4);
		desperateFlag = false;
		MeshData = new Data();
	}

	/**
	 * Reads the first four bytes of buff as a little-endian int, so bytes 01 00 00 00 give 1.
	 */
	private int WrapInt(byte buff[]) {
		bufferWrap = ByteBuffer.wrap(buff);
		bufferWrap.order(ByteOrder.LITTLE_ENDIAN);
		return bufferWrap.getInt();
	}

	/**
	 * Takes the same four bytes as IEEE 754 float bits, so the result matches WrapFloatEx.
	 */
	private float WrapFloat(byte buff[]) {
		return Float.intBitsToFloat(WrapInt(buff));
		
	}

	private float WrapFloatEx(byte buff[]) {
		bufferWrap = ByteBuffer.wrap(buff);
		bufferWrap.order(ByteOrder.LITTLE_ENDIAN);
		return bufferWrap.getFloat();

	}
	
	/**
	 * Decodes the bytes as UTF-8 through a heap buffer that is flipped so it can be read.
	 */
	private char[] getChars(byte[] bytes) {     
		Charset cs = Charset.forName ("UTF-8");     
		ByteBuffer bb = ByteBuffer.allocate (bytes.length);     
		bb.put (bytes);     
		bb.flip ();     
		CharBuffer cb = cs.decode (bb);          
		return cb.array();     
    } 

	/**
	 * Rejects a negative count, a count whose size at 12 bytes per element would overflow an int,
	 * and a count whose 12 bytes per element exceed the whole file. For example, 1000 in a
	 * 10000-byte file fails because 12000 > 10000. The IOException sends the calling read method
	 * to its false return.
	 */
	private int checkCount(int count, long fileLength) throws IOException {
		if (count < 0 || count > Integer.MAX_VALUE / 12 || (long) count * 12 > fileLength) {
			throw new IOException("Invalid element count: " + count);
		}
		return count;
	}

	/**
	 * File order: a 5-byte header, the vertex count, 3 floats per position, 3 floats per color,
	 * the cell count, 3 ints per cell, the measurement point count with 3 floats each, then the
	 * object count. Object values are not read, so pMeaObj stays zero-filled. Returns false when
	 * the file can't be read or a count is rejected; the mesh is then only partly read.
	 */
	public boolean Read(String filePath) {

		FileInputStream fileStream = null;
		try {

			File pFile = new File(filePath);

			fileStream = new FileInputStream(pFile);

			DataInputStream DataIn = new DataInputStream(fileStream);

			MeshData.version = new char[5];

			// The header bytes are read into Buffer and then overwritten by the vertex count.
			DataIn.read(Buffer, 0, 5);

			DataIn.read(Buffer, 0, 4);
			MeshData.NumVert = checkCount(WrapInt(Buffer), pFile.length());

			MeshData.pVertex = new float[MeshData.NumVert * 3];
			// Each vertex gets four color slots although the file holds three values; the fourth
			// slot is set to 0 below.
			MeshData.pColor = new float[MeshData.NumVert * 4];
			MeshData.bColor = new byte[MeshData.NumVert * 3];

			// Reads the positions one float at a time, as x, y, z for each vertex.
			for (index = 0; index < MeshData.NumVert; index++) {
				for (component = 0; component < 3; component++) {
					DataIn.read(Buffer, 0, 4);
					MeshData.pVertex[index * 3 + component] = WrapFloat(Buffer);
				}
			}

			for (index = 0; index < MeshData.NumVert; index++) {
				for (component = 0; component < 3; component++) {
					DataIn.read(Buffer, 0, 4);
					MeshData.pColor[index * 4 + component] = WrapFloat(Buffer);
				}
				MeshData.pColor[index * 4 + 3] = 0.0f;
			}

			DataIn.read(Buffer, 0, 4);
			MeshData.NumCell = checkCount(WrapInt(Buffer), pFile.length());

			MeshData.pTriangle = new int[MeshData.NumCell * 3];

			for (index = 0; index < MeshData.NumCell; index++) {
				for (component = 0; component < 3; component++) {
					DataIn.read(Buffer, 0, 4);
					// Triangle corners are stored as the raw vertex indices from the file.
					MeshData.pTriangle[index * 3 + component] = WrapInt(Buffer);
				}
			}

			DataIn.read(Buffer, 0, 4);
			MeshData.NumMeaPnt = checkCount(WrapInt(Buffer), pFile.length());

			MeshData.pMeadPnt = new float[MeshData.NumMeaPnt * 3];

			for (index = 0; index < MeshData.NumMeaPnt; index++) {
				for (component = 0; component < 3; component++) {
					DataIn.read(Buffer, 0, 4);
					MeshData.pMeadPnt[index * 3 + component] = WrapFloat(Buffer);
				}
			}

			DataIn.read(Buffer, 0, 4);
			MeshData.NumMeaObj = checkCount(WrapInt(Buffer), pFile.length());

			MeshData.pMeaObj = new float[MeshData.NumMeaObj * 3];

			DataIn.close();
			fileStream.close();

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException e) {
				}
			}
		}
		return true;
	}
	
	
	/**
	 * Uses the same section order as Read, but colors are 3 unsigned bytes per vertex. Each
	 * section is read in one call and then parsed from a little-endian ByteBuffer. Returns false
	 * on a failure, as Read does.
	 */
	public boolean ReadAss(String filePath){

		FileInputStream fileStream = null;
		try {
			// The start time for the load duration that is printed at the end.
			long timeStart = (new Date()).getTime();
			
			File pFile = new File(filePath);

			fileStream = new FileInputStream(pFile);

			// Maps each file component to its storage slot. The first value goes to slot 0, the
			// second to slot 2 and the third to slot 1, so y and z are swapped for measurement
			// points and objects.
			int List[] = new int[3];
			
			List[0] = 0;
			List[1] = 2;
			List[2] = 1;
			

			DataInputStream DataIn = new DataInputStream(fileStream);

			MeshData.version = new char[5];

			DataIn.read(Buffer, 0, 5);

			DataIn.read(Buffer, 0, 4);
			MeshData.NumVert = checkCount(WrapInt(Buffer), pFile.length());

			MeshData.pVertex = new float[MeshData.NumVert * 3];
			MeshData.pColor = new float[MeshData.NumVert * 4];
			MeshData.bColor = new byte[MeshData.NumVert * 4];

			// Positions take 12 bytes per vertex (three floats) and are read in one call.
			byte[] vertexBuffer = new byte[MeshData.NumVert * 12];
			
			DataIn.read(vertexBuffer, 0, MeshData.NumVert * 12);
			
			ByteBuffer vertexbyteBuffer = ByteBuffer.wrap(vertexBuffer);
			vertexbyteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			
			for (index = 0; index < MeshData.NumVert; index++) {
				for (component = 0; component < 3; component++) {
					MeshData.pVertex[index * 3 + component] = vertexbyteBuffer.getFloat();
				}
			}

			// Colors take 3 bytes per vertex in this format, not 12 as in Read and ReadEx.
			byte[] colorBuffer = new byte[MeshData.NumVert * 3];
			
			DataIn.read(colorBuffer, 0, MeshData.NumVert * 3);
			
			ByteBuffer colorbyteBuffer = ByteBuffer.wrap(colorBuffer);
			colorbyteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			
			for (index = 0; index < MeshData.NumVert; index++) {
				for (component = 0; component < 3; component++) {
					int cT = index * 4 + component;
					MeshData.bColor[cT] = colorbyteBuffer.get();
					// The mask gives the unsigned value because Java bytes are signed. A stored
					// byte of 255 is read as -1 and becomes 255, and dividing by 256 gives about
					// 0.996, so a channel never reaches 1.0.
					MeshData.pColor[cT] = MeshData.bColor[cT] & 0xFF;
					MeshData.pColor[cT] /= 256.0f;
				}
				int cT = index * 4 + 3;
				// This reader always sets alpha to 0 in both color arrays.
				MeshData.pColor[cT] = 0.0f;
				MeshData.bColor[cT] = 0;
			}

			
			DataIn.read(Buffer, 0, 4);
			MeshData.NumCell = checkCount(WrapInt(Buffer), pFile.length());
			MeshData.pTriangle = new int[MeshData.NumCell * 3];

			byte[] triangleBuffer = new byte[MeshData.NumCell * 12];
			
			DataIn.read(triangleBuffer, 0, MeshData.NumCell * 12);
			
			ByteBuffer trianglebyteBuffer = ByteBuffer.wrap(triangleBuffer);
			trianglebyteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			
			for (index = 0; index < MeshData.NumCell; index++) {
				for (component = 0; component < 3; component++) {
					MeshData.pTriangle[index * 3 + component] = trianglebyteBuffer.getInt();
				}
			}

			
			DataIn.read(Buffer, 0, 4);
			MeshData.NumMeaPnt = checkCount(WrapInt(Buffer), pFile.length());

			MeshData.pMeadPnt = new float[MeshData.NumMeaPnt * 3];

			byte[] messDataBuffer = new byte[MeshData.NumMeaPnt * 12];
			
			DataIn.read(messDataBuffer, 0, MeshData.NumMeaPnt * 12);
			
			ByteBuffer messDataBufferbyteBuffer = ByteBuffer.wrap(messDataBuffer);
			messDataBufferbyteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			
			for (index = 0; index < MeshData.NumMeaPnt; index++) {
				for (component = 0; component < 3; component++) {
					// A point stored as a, b, c in the file is kept as a, c, b.
					MeshData.pMeadPnt[index * 3 + List[component]] = messDataBufferbyteBuffer.getFloat();
				}
			}

			
			DataIn.read(Buffer, 0, 4);
			MeshData.NumMeaObj = checkCount(WrapInt(Buffer), pFile.length());

			MeshData.pMeaObj = new float[MeshData.NumMeaObj * 3];
			
			// Unlike Read and ReadEx, this method reads the object values, 12 bytes per object.
			byte[] meaDataBuffer = new byte[MeshData.NumMeaObj * 12];
			
			DataIn.read(meaDataBuffer, 0, MeshData.NumMeaObj * 12);
			
			ByteBuffer meaDataBufferbyteBuffer = ByteBuffer.wrap(meaDataBuffer);
			meaDataBufferbyteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			
			for (index = 0; index < MeshData.NumMeaObj; index++) {
				for (component = 0; component < 3; component++) {
					MeshData.pMeaObj[index * 3 + List[component]] = meaDataBufferbyteBuffer.getFloat();
				}
			}

			// swap y, z
			if (MeshData.NumMeaPnt > 0) {
				for (index = 0; index < MeshData.NumVert; index++) {
					float VerTemp;
					VerTemp = MeshData.pVertex[index * 3 + 2];
					MeshData.pVertex[index * 3 + 2] = MeshData.pVertex[index * 3
							+ 1];
					MeshData.pVertex[index * 3 + 1] = VerTemp;
				}
			}

			DataIn.close();
			fileStream.close();
			
			// Elapsed milliseconds are printed to standard output.
			long timeLoadFile = ((new Date()).getTime()) - timeStart;
			System.out.println("!!!!!!!! Load file consume " + timeLoadFile + " ms!!!!!!!!!!!!!");

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException e) {
				}
			}
		}
		return true;
	}
	/**
	 * Replaces the measurement arrays with zero-filled arrays of 26 points and 30 objects whenever
	 * a count differs. These are sizes the text methods can safely index. An array whose count
	 * already matches keeps its loaded values.
	 */
	public void DataDetect(){
		if(MeshData.NumMeaPnt!=26){
			MeshData.NumMeaPnt=26;
			MeshData.pMeadPnt=new float[26*3];
			for(int index=0;index<MeshData.pMeadPnt.length;index++){
				MeshData.pMeadPnt[index]=0;
			}
			
		}
		// This check runs whether or not the point arrays were just replaced.
		if(MeshData.NumMeaObj!=30){
			MeshData.NumMeaObj=30;
			MeshData.pMeaObj=new float[30*3];
			for(int index=0;index<MeshData.pMeaObj.length;index++){
				MeshData.pMeaObj[index]=0;
			}
			
		}
		else {
			return;
		}
	}
	
	/**
	 * Uses the same layout as Read, but each section is read in one call and parsed from a
	 * little-endian ByteBuffer. Object values are again not read. Returns false on a failure.
	 */
	public boolean ReadEx(String filePath) {
		

		FileInputStream fileStream = null;
		try {
			long timeStart = (new Date()).getTime();
			File pFile = new File(filePath);

			fileStream = new FileInputStream(pFile);

			DataInputStream DataIn = new DataInputStream(fileStream);

			MeshData.version = new char[5];

			DataIn.read(Buffer, 0, 5);

			DataIn.read(Buffer, 0, 4);
			MeshData.NumVert = checkCount(WrapInt(Buffer), pFile.length());

			MeshData.pVertex = new float[MeshData.NumVert * 3];

			MeshData.pColor = new float[MeshData.NumVert * 4];

			byte[] vertexBuffer = new byte[MeshData.NumVert * 12];

			DataIn.read(vertexBuffer, 0, MeshData.NumVert * 12);

			ByteBuffer vertexbyteBuffer = ByteBuffer.wrap(vertexBuffer);
			vertexbyteBuffer.order(ByteOrder.LITTLE_ENDIAN);

			for (index = 0; index < MeshData.NumVert; index++) {
				for (component = 0; component < 3; component++) {
					MeshData.pVertex[index * 3 + component] = vertexbyteBuffer
							.getFloat();
				}
			}

			// Colors take 12 bytes per vertex here, three floats, read in one call.
			byte[] colorBuffer = new byte[MeshData.NumVert * 12];

			DataIn.read(colorBuffer, 0, MeshData.NumVert * 12);

			ByteBuffer colorbyteBuffer = ByteBuffer.wrap(colorBuffer);
			colorbyteBuffer.order(ByteOrder.LITTLE_ENDIAN);

			for (index = 0; index < MeshData.NumVert; index++) {
				for (component = 0; component < 3; component++) {
					MeshData.pColor[index * 4 + component] = colorbyteBuffer
							.getFloat();
				}
				MeshData.pColor[index * 4 + 3] = 0.0f;
			}

			DataIn.read(Buffer, 0, 4);
			MeshData.NumCell = checkCount(WrapInt(Buffer), pFile.length());

			MeshData.pTriangle = new int[MeshData.NumCell * 3];

			byte[] triangleBuffer = new byte[MeshData.NumCell * 12];

			DataIn.read(triangleBuffer, 0, MeshData.NumCell * 12);

			ByteBuffer trianglebyteBuffer = ByteBuffer.wrap(triangleBuffer);
			trianglebyteBuffer.order(ByteOrder.LITTLE_ENDIAN);

			for (index = 0; index < MeshData.NumCell; index++) {
				for (component = 0; component < 3; component++) {
					MeshData.pTriangle[index * 3 + component] = trianglebyteBuffer
							.getInt();
				}
			}

			DataIn.read(Buffer, 0, 4);
			MeshData.NumMeaPnt = checkCount(WrapInt(Buffer), pFile.length());

			MeshData.pMeadPnt = new float[MeshData.NumMeaPnt * 3];

			byte[] messDataBuffer = new byte[MeshData.NumMeaPnt * 12];

			DataIn.read(messDataBuffer, 0, MeshData.NumMeaPnt * 12);

			ByteBuffer messDataBufferbyteBuffer = ByteBuffer
					.wrap(messDataBuffer);
			messDataBufferbyteBuffer.order(ByteOrder.LITTLE_ENDIAN);

			for (index = 0; index < MeshData.NumMeaPnt; index++) {
				for (component = 0; component < 3; component++) {
					// No axis remap is done here, unlike ReadAss.
					MeshData.pMeadPnt[index * 3 + component] = messDataBufferbyteBuffer
							.getFloat();
				}
			}

			DataIn.read(Buffer, 0, 4);
			MeshData.NumMeaObj = checkCount(WrapInt(Buffer), pFile.length());

			MeshData.pMeaObj = new float[MeshData.NumMeaObj * 3];

			DataIn.close();
			fileStream.close();

			long timeEnd = (new Date()).getTime();
			long timeLoadFile = timeEnd-timeStart;
			System.out.println("!!!!!!!! Load file consume " + timeLoadFile + " ms!!!!!!!!!!!!!");

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException e) {
				}
			}
		}
		return true;
	}

	/**
	 * Returns three strings with one decimal place. The first loop formats pMeaObj entries 14, 15
	 * and 16, and the code below overwrites them with distances between measurement points 0 and
	 * 1, 1 and 5, and 5 and 9 (float offsets 0, 3, 15 and 27). TexVertex is not read.
	 */
	public String[] SantingToString(float[] TexVertex) {
		int nList[] = { 14, 15, 16 };
		String Text[] = new String[3];
		int VerNum = 3;

		// Keeps one decimal place and at least one integer digit, so 3.14159 becomes "3.1" and
		// 0.04 becomes "0.0".
		DecimalFormat df = new DecimalFormat("######0.0");

		for (int index = 0; index < VerNum; index++) {
			int nEndVertexNo = nList[index];
			float Temp = MeshData.pMeaObj[nEndVertexNo];
			Text[index] = df.format(Temp);
		}
		double Tr_G, G_Sn, Sn_Mn;
		Tr_G = G_Sn = Sn_Mn = 0;

		for (int index = 0; index < 3; index++) {
			// Adds up squared differences over x, y and z. For example, points (0,0,0) and (3,4,0)
			// give 25, and the square root below gives 5.0.
			Tr_G += (MeshData.pMeadPnt[index + 0] - MeshData.pMeadPnt[index + 3])
					* (MeshData.pMeadPnt[index + 0] - MeshData.pMeadPnt[index + 3]);
			G_Sn += (MeshData.pMeadPnt[index + 3] - MeshData.pMeadPnt[index + 15])
					* (MeshData.pMeadPnt[index + 3] - MeshData.pMeadPnt[index + 15]);
			Sn_Mn += (MeshData.pMeadPnt[index + 15] - MeshData.pMeadPnt[index + 27])
					* (MeshData.pMeadPnt[index + 15] - MeshData.pMeadPnt[index + 27]);
		}
		Tr_G = Math.sqrt(Tr_G);
		G_Sn = Math.sqrt(G_Sn);
		Sn_Mn = Math.sqrt(Sn_Mn);

		Text[0] = df.format(Tr_G);
		Text[1] = df.format(G_Sn);
		Text[2] = df.format(Sn_Mn);

		return Text;
	}

	/**
	 * Returns five absolute differences of the x coordinate only (offset point*3) for point pairs
	 * 18-12, 12-14, 14-15, 15-13 and 13-19. For example, x values 10.0 and 7.5 give "2.5". This
	 * needs at least 20 points, and DataDetect ensures 26. TexVertex is not read.
	 */
	public String[] WuYanToString(float[] TexVertex) {
		String Text[] = new String[5];
		
		DecimalFormat df = new DecimalFormat("######0.0");

		float T_ex = Math.abs(MeshData.pMeadPnt[18 * 3] - MeshData.pMeadPnt[12 * 3]);

		float Ex_En = Math.abs(MeshData.pMeadPnt[12 * 3] - MeshData.pMeadPnt[14 * 3]);

		float EN_eEn = Math.abs(MeshData.pMeadPnt[14 * 3] - MeshData.pMeadPnt[15 * 3]);

		float eEn_eEx = Math.abs(MeshData.pMeadPnt[15 * 3] - MeshData.pMeadPnt[13 * 3]);

		float eEx_et = Math.abs(MeshData.pMeadPnt[13 * 3] - MeshData.pMeadPnt[19 * 3]);

		Text[0] = df.format(T_ex);
		Text[1] = df.format(Ex_En);
		Text[2] = df.format(EN_eEn);
		Text[3] = df.format(eEn_eEx);
		Text[4] = df.format(eEx_et);

		return Text;
	}

	/**
	 * Joins the three SantingToString strings and the five WuYanToString strings. The first loop
	 * leaves index at 3, which offsets the second loop so that slots 3 to 7 hold the WuYan
	 * results.
	 */
	public String[] InitText(float[] FData) {
		String Text[] = new String[8];
		String Temp1[] = SantingToString(FData);
		String Temp2[] = WuYanToString(FData);
		int index = 0;
		for (; index < Temp1.length; index++) {
			Text[index] = Temp1[index];
		}
		for (int index1 = 0; index1 < Temp2.length; index1++) {
			Text[index + index1] = Temp2[index1];
		}
		return Text;
	}
	
	// Splits the mesh into two parts so that each part's vertex indices stay below ShortMaxSize
	public int SplitMesh(){
		
		final int ShortMaxSize = 65530;
		
		// The float offset of the first vertex that goes to part 1.
		int totalSize = ShortMaxSize * 3;
		
		int[] cellNum = new int[2];
		
		desperateData = new Data[2];
		
		// Splits only when NumVert is strictly between 65530 and 131060. For example, 100000
		// splits, while 65530 or fewer, or 131060 or more, returns 1 without building any parts; a
		// successful split returns 0.
		if(MeshData.NumVert < ShortMaxSize*2 && MeshData.NumVert > ShortMaxSize){
			
			int index;
			for(index = 0; index < 2; index++){
				desperateData[index] = new Data();
			}
			
			for(index = 0; index < 2; index++){
				// Part 0 holds the first 65530 vertices; part 1 has room for the rest plus a copy of
				// each low vertex that a mixed triangle uses, NumVert in all. Each triangle array can
				// take every cell.
				int partSize = index == 0 ? ShortMaxSize : MeshData.NumVert;
				desperateData[index].pVertex = new float[partSize*3];
				desperateData[index].pColor = new float[partSize*4];
				desperateData[index].pTriangle = new int[MeshData.NumCell*3];
			}
			
			// Vertex
			for(index = 0; index < ShortMaxSize*3; index++){
				desperateData[0].pVertex[index] = MeshData.pVertex[index];
			}
			// Vertices from 65530 onward move to part 1 with their index lowered by 65530, so
			// vertex 70000 becomes 4470.
			for(index = totalSize; index < MeshData.pVertex.length; index++){
				desperateData[1].pVertex[index-totalSize] = MeshData.pVertex[index];
			}
			// Color
			for(index = 0; index < ShortMaxSize*4; index++){
				desperateData[0].pColor[index] = MeshData.pColor[index];
			}
			for(index = ShortMaxSize*4; index < MeshData.pColor.length; index++){
				desperateData[1].pColor[index-ShortMaxSize*4] = MeshData.pColor[index];
			}
		
			// The float count of vertices copied directly into part 1. Line2FinalNum then grows as
			// copies of low vertices are appended. With NumVert 100000, both start at 103410.
			int Line2Num = MeshData.pVertex.length - totalSize;
			int Line2FinalNum = Line2Num;
			int colorTemp;

			cellNum[0] = cellNum[1] = 0;
			for(index = 0; index < MeshData.NumCell; index++){
				
				boolean checkflag = false;
				// A triangle whose three indices are all below 65530 goes to part 0 unchanged.
				boolean temp1 = MeshData.pTriangle[index*3 + 0] < ShortMaxSize;
		        temp1 = temp1 & (MeshData.pTriangle[index*3 + 1] < ShortMaxSize);
		        temp1 = temp1 & (MeshData.pTriangle[index*3 + 2] < ShortMaxSize);

		        if(temp1)
		        {
		        	for(int component=0; component<3; component++)
		        	{
		        		desperateData[0].pTriangle[cellNum[0]*3 + component]
		            = MeshData.pTriangle[index*3 + component];
		        	}
		        	cellNum[0]++;
		        }
		        else
		        {
		            //這個部份表示三角形全部的三個點都超過了 ShortMaxSize
		            //並且當超過時就要把索引值扣掉 ShortMaxSize
		            temp1 = MeshData.pTriangle[index*3 + 0] >= ShortMaxSize;
		            temp1 = temp1 & (MeshData.pTriangle[index*3 + 1] >= ShortMaxSize);
		            temp1 = temp1 & (MeshData.pTriangle[index*3 + 2] >= ShortMaxSize);
		            
		            // A triangle with all three indices at 65530 or above goes to part 1, each
		            // index lowered by 65530.
		            if(temp1)
		            {
		            	for(int component=0; component<3; component++)
		            	{
		            		desperateData[1].pTriangle[cellNum[1]*3 + component]
		            		= (MeshData.pTriangle[index*3 + component] - ShortMaxSize);
		            	}
		            	cellNum[1]++;
		            }
		            else
		            { // 三角形可能只有一部分的頂點超過 ShortMaxSize
		                //由於可能會有點重複出現
		                //所以我們看一下這個點是否已經發現過，是的話我們就用現在的索引直
		            	for(int component=0; component<3; component++)
		            	{
		            		// A low corner of a mixed triangle first looks among the copies
		            		// already appended for a vertex at the same position, and reuses its
		            		// index if one is found. Matching is by coordinates, so two low
		            		// vertices at the same position share one copy and the first one's
		            		// color.
		            		if(MeshData.pTriangle[index*3 + component] < ShortMaxSize)
		            		{
		            			for(int temp = Line2Num; temp < Line2FinalNum; temp+=3)
		            			{
		            				boolean eqX = desperateData[1].pVertex[temp] 
										== MeshData.pVertex[MeshData.pTriangle[index*3 + component]*3];
		            				
		            				boolean eqXY = eqX & (desperateData[1].pVertex[temp+1] 
		            						== MeshData.pVertex[MeshData.pTriangle[index*3 + component]*3+1]);
		            				
		            				boolean eqXYZ = eqXY & (desperateData[1].pVertex[temp+2] 
		            						== MeshData.pVertex[MeshData.pTriangle[index*3 + component]*3+2]);
		            				
		            				if( eqXYZ )
		            				{
		            					checkflag = true;
		            					desperateData[1].pTriangle[cellNum[1]*3+component] 
		            					= temp / 3;
		            					break;
		            				}
		            			}
		            			
		            			// With no match, the corner's position and color are appended to
		            			// part 1. colorTemp turns the float offset at 3 per vertex into
		            			// one at 4 per vertex, so 103410 becomes 137880.
		            			if(!checkflag)
		            			{
		            				colorTemp = Line2FinalNum/3*4;
		            				for(int channel=0; channel < 3; channel++){
		            					desperateData[1].pVertex[Line2FinalNum++] 
				            		    = MeshData.pVertex[MeshData.pTriangle[index*3 + component]*3 + channel];
		            				}
		            				for(int channel=0; channel < 4; channel++){
		            					desperateData[1].pColor[colorTemp++] 
				            		  	 = MeshData.pColor[MeshData.pTriangle[index*3 + component]*4 + channel];
		            				}
		            				// After the three increments above, (Line2FinalNum-1)/3 is the
		            				// index of the vertex just appended.
		            				desperateData[1].pTriangle[cellNum[1]*3+component] 
		            				= (Line2FinalNum-1) /3;
		            			}
		            				
		            		}
		            		else
		            		{
		            			desperateData[1].pTriangle[cellNum[1]*3+component] = MeshData.pTriangle[index*3+component] - ShortMaxSize;
		            		}
	            			// Cleared for each corner so that a match on one corner is not carried
	            			// to the next.
	            			checkflag = false;
		            	}
		            	
		            	cellNum[1]++;
		            }
		        }
			}
			
			for(index = 0; index < desperateData.length; index++){
				desperateData[index].NumCell = cellNum[index];
			}
			desperateData[0].NumVert = ShortMaxSize;
			// Part 1's vertex count is the vertices copied directly plus the appended copies.
			desperateData[1].NumVert = Line2FinalNum/3;
			
			desperateFlag = true;
			
			return 0;
		}
		else{
			// Clears both parts so that no result from an earlier split remains.
			desperateFlag = false;
			desperateData[0] = null;
			desperateData[1] = null;
			return 1;
		}
		
	}

}
