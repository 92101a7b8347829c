/*
 * Passes each call to NTDropboxSyncActivity.singleton, which must already be set.
 */
import com.cynetor.notateme.NTDropboxSyncActivity;

class NTDropboxSync {
	public boolean NTDropboxSyncInit () {
		return NTDropboxSyncActivity.singleton.init();
	}

	public int NTLVLLicenseResult () {
		return NTDropboxSyncActivity.singleton.licenseResult();
	}

	public void NTLVLCheckLicense (String filePath) {
		NTDropboxSyncActivity.singleton.checkLicense(filePath);
	}
	
	/**
	 * customId and callback are ignored; only the MIME type differs between the two import calls.
	 */
	public void NTFileTradeImportPhoto (int customId, int callback) {
		NTDropboxSyncActivity.singleton.importFile("image/jpeg");
	}
	
	public void NTFileTradeImportFile (int customId, int callback) {
		NTDropboxSyncActivity.singleton.importFile("*/*");
	}
}
