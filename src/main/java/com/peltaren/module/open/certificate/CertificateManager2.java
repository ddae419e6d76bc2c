/*
 * Keeps one key file in app-private storage and uses CryptoModel to build a certificate request
 * with it, sign data with it, or replace it. generateCsr fills GlobalData.cap10Info. sign needs
 * the key file to exist, and generateCsr or savePem provides it.
 */
package com.peltaren.module.open.certificate;

import android.content.Context;
import android.text.TextUtils;

import com.eno.xyzq.crypto.CryptoModel;
import com.peltaren.module.open.data.GlobalData;
import com.peltaren.module.open.util.Base64Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CertificateManager2 {
	private Context context;
	private String pemPath;
	private CryptoModel cryptoModel;

	public CertificateManager2(Context context) {
		this.context = context;
		cryptoModel = new CryptoModel();
		pemPath = this.context.getFilesDir().getPath() + "/TMP_SN.pem";
	}

	public void generateCsr() {
		String cp10 = cryptoModel.createP10("C@1@1000034795", "CSDC Test",
				"Customers01", pemPath, "<PEM_PASSWORD>");
		GlobalData.cap10Info.pkcs10 = cp10;
		try {
			// The file at pemPath is sent as single-line Base64, with its newlines stripped.
			GlobalData.cap10Info.encriptFile = Base64Utils.encodeFileToBase64(
					pemPath).replace("\n", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Success needs both the request and the encoded file to be non-empty. If encoding threw,
		// encriptFile keeps its earlier value.
		if (TextUtils.isEmpty(GlobalData.cap10Info.pkcs10)
				|| TextUtils.isEmpty(GlobalData.cap10Info.encriptFile)) {
			GlobalData.cap10Info.isSuccess = "0";
		} else {
			GlobalData.cap10Info.isSuccess = "1";
		}
	}

	public String sign(String signData) {
		if (pemPath != null) {
			File fCertFile = new File(pemPath);
			// Returns null when no key file has been written yet.
			if (fCertFile.exists()) {
				String signResult = cryptoModel.Signature(pemPath, "<PEM_PASSWORD>",
						signData);
				return signResult;
			}
		}

		return null;
	}

	public boolean savePem(String pem) {
		try {
			// The argument is Base64; the decoded text overwrites any existing file at pemPath.
			pem = Base64Utils.decodeBase64(pem);
			File file = new File(pemPath);
			FileWriter fileWriter = new FileWriter(file);
			fileWriter.write(pem);
			fileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
