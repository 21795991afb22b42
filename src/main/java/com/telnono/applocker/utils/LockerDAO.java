package com.telnono.applocker.utils;

import android.content.Context;
import com.telnono.applocker.model.FlashScreenModel;
import java.util.ArrayList;
import java.util.List;

public class LockerDAO {
	public LockerDAO(Context context) {}
	public List<FlashScreenModel> queryAllFlashScreen() { return new ArrayList<FlashScreenModel>(); }
	public void saveFlashScreen(List<FlashScreenModel> list) {}
	public void updateFlashScreenInsertTime(String time) {}
	public FlashScreenModel queryShowFlashScreen() { return null; }
	public void updateFlashScreen(FlashScreenModel model) {}
}
