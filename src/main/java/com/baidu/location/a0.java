package com.baidu.location;

import android.os.Environment;

/**
 * 常量类
 */
interface a0 {
	int byte_ = 1, case_ = 43, char_ = 26, do_ = 25, else_ = 12, for_ = 2, goto_ = 14, if_ = 203, 
	int_ = 111, long_ = 202, new_ = 208, try_ = 92, void_ = 24, b = 204, c_3 = 209, d_3 = 0, e_3 = 42, 
	f_3 = 52, g_3 = 110, h_3 = 31, j_2 = 206, k_2 = 3, l_2 = 101, m_2 = 57, n = 28, o_2 = 23, p = 27, 
	q_2 = 15, r_2 = 4, s_2 = 63, t_2 = 201, u = 62, v_2 = 91, w_2 = 71, x = 41, y_2 = 81, z_2 = 56, 
	A = 54, B = 55, C = 51, D = 53, E = 13, F = 12000, G = 22, H = 65, 
	J = 207, K = 21, L = 1, M = 61, N = 64, O = 5120, P = 205, Q = 11;

	String i = "baidu_location_service";
	String I = Environment.getExternalStorageDirectory().getPath() + "/baidu/tempdata";
}
