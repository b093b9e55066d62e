/*
 * Holds one triangle mesh in flat arrays, with a count beside each array. Positions use three
 * floats per vertex, colors four, and triangles three vertex indices each; there are also
 * measurement points and measurement values.
 */
package calneza.com.yunshow.glview;

public class Data {
    int  NumVert;
    int  NumCell;
    int  NumMeaPnt;
    int  NumMeaObj;

    float[] pVertex;
    float[] pColor;
    int[] pTriangle;
    
    float[] pMeadPnt;
    float pMeaObj[];
    
    byte[] bColor;
    
    char[] version;
    
    String[] MeaName;
    String[] MeaDescribe;
    
    
    
    int index, component, channel;
     
    public Data(){
    	NumVert=NumCell=NumMeaPnt=NumMeaObj=0;
    }
    
    /**
     * Copies positions, colors and triangles one element at a time into new arrays sized from
     * odata's counts, so the copy shares none of those arrays with odata. The measurement counts
     * keep their Java default of zero.
     */
    public Data(Data odata){
    	NumVert = odata.NumVert;
    	NumCell = odata.NumCell;
    	
    	pVertex = new float[odata.NumVert*3];
    	pColor  = new float[odata.NumVert*4];
    	pTriangle = new int[odata.NumCell*3];
    	
    	int index;
    	for(index = 0; index < odata.NumVert*3; index++){
    		pVertex[index] = odata.pVertex[index];
    	}
    	for(index = 0; index < odata.NumVert*4; index++){
    		pColor[index] = odata.pColor[index];
    	}
    	for(index = 0; index < odata.NumCell*3; index++){
    		pTriangle[index] = odata.pTriangle[index];
    	}

    }
    

}
