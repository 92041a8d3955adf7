/*
 * Holds the data for sharing one file to a named network: the source path, status text, optional
 * location fields and an id. It also carries state filled in during the upload, such as the real
 * file path and size, the task state and the byte progress. Equality and hashing use only the
 * source path and the network name. So two tasks for the same file and network match even when
 * their status or id differ.
 */
package app.share.task;

/**
 * ShareTask is a class which contains all necessary field we need when we do
 * a sharing.
 *
 */

public class ShareTask {

	
	private String mSourceFilePath;
	private String mRealFilePath;
	private String mSnsName;
	private int mTaskState;
	private long mRealSize;
	private String mStatus;
	private String taskId;
	
	
	private String mLatitude;
	private String mLongitude;
	private String mLocationName;
	
	private long progress;

	

	

	public ShareTask(String sourceFilePath, String snsName, String status, String location_name, String latitude, String longitude, String taskId){
		mTaskState = 2;
		mSourceFilePath = sourceFilePath;
		mSnsName = snsName;
		mStatus = status;
		mLocationName = location_name;
		mLatitude = latitude;
		mLongitude = longitude;
		this.taskId = taskId;
		
	}
	   
	
	public String getSourcePath(){
		return mSourceFilePath;
	}
	
	public String getSnsName(){
		return mSnsName;
	}
	
	public String getRealFilePath() {
		return mRealFilePath;
	}
	
	public void setRealFilePath(String mFilePath) {
		this.mRealFilePath = mFilePath;
	}
	
	/**
	 * The size is widened from int to long here, so a size beyond the int range cannot be set
	 * through this method.
	 */
	public void setRealSize(int mSize) {
		this.mRealSize = mSize;
	}
	
	public long getRealSize() {
		return mRealSize;
	}
	
	public int getTaskState() {
		return mTaskState;
	}
	
	public void setTaskState(int mTaskState) {
		this.mTaskState = mTaskState;
	}
	
	public String getStatus() {
		return mStatus;
	}
	
	public String getTaskId() {
		return taskId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		
		if (o == null) {
			// For a null argument this falls back to Object.equals, which returns false.
			return super.equals(o);
		}
		
		ShareTask task = (ShareTask) o;
		if (mSourceFilePath.equals(task.mSourceFilePath) && mSnsName.equals(task.getSnsName())) {
			return true;
		}
		return super.equals(o);
	}
	
	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so tasks that are equal also hash alike.
		int result = 17; 
		result = 31 * result + mSourceFilePath.hashCode(); 
		result = 31 * result + mSnsName.hashCode(); 
		return result;
	}


	
	public String getLatitude() {
		return mLatitude;
	}


	public String getLongitude() {
		return mLongitude;
	}


	public String getLocationName() {
		return mLocationName;
	}


	@Override
	public String toString() {
		return "ShareTask [mSourceFilePath=" + mSourceFilePath
				+ ", mRealFilePath=" + mRealFilePath + ", mSnsName=" + mSnsName
				+ ", mTaskState=" + mTaskState + ", mRealSize=" + mRealSize
				+ ", mStatus=" + mStatus + ", id=" + taskId 
				+ ", mLatitude=" + mLatitude + ", mLongitude=" + mLongitude
				+ ", mLocationName=" + mLocationName + "]";
	}


	public long getProgress() {
		return progress;
	}


	/**
	 * ProgressOutputStream sets this to the cumulative number of bytes written so far before it
	 * notifies the listener.
	 */
	public void setProgress(long progress) {
		this.progress = progress;
	}
	
	
	
}
