/*
 * Copies chosen entries of a flat float array into RectPoints, taking the source indices from
 * RectList in order, and returns that array and a 42-float STWYPoints array through getters.
 */
package calneza.com.yunshow.glview;

public class DataParse {
	// 整形数组
	private int RectList[] = {
		0,1,2,3,4,5,54,55,56,36,37,38,42,43,44,45,46,47,39,40,41,57,58,59,15,16,17,27,28,29,30,31,32,33,34,35,72,73,74,75,76,77
	};
	public float[] STWYPoints;
	public float[] RectPoints;

	public DataParse(float[] Points) {
		RectPoints = new float[RectList.length];
		STWYPoints = new float[14*3];
		RectParse(Points);
	}
	public void RectParse(float[] Points){
		
        // Points needs at least 78 floats because the largest index in RectList is 77.
        // RectPoints[i] takes Points[RectList[i]], e.g. RectPoints[6] = Points[54].
        for(int i=0;i<RectList.length;i++){
        	int temp = RectList[i];
        	this.RectPoints[i] = Points[temp];
        }
	}
	
	public float[] GetSTWY(){
		return this.STWYPoints;
	}
	public float[] GetRect(){
		return this.RectPoints;
	}
}
