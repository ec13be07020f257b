package com.dx.mobile.risk.app;

import java.util.ArrayList;
import java.util.List;

public class AppRules {
   public static List<String> alertApps = new ArrayList<>();
}
