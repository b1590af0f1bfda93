package vn.lansavel.tracking.deeplink.util;

import java.util.ArrayList;

import vn.lansavel.tracking.deeplink.dto.ProductDTO;

public class AppData {

	/**
	 * Stays null until the first getData call; after that it holds the seventeen entries and is
	 * never replaced.
	 */
	private ArrayList<ProductDTO> list;

	/**
	 * Returns the field itself, not a copy, so any change a caller makes to the list is seen by
	 * every later caller of this AppData object.
	 */
	public ArrayList<ProductDTO> getData() {
		fakeData();
		return list;
	}

	private void fakeData() {
		// The null check makes building a one-time step: a second getData call finds the list
		// already filled and goes straight to returning it.
		if (list == null) {
			list = new ArrayList<ProductDTO>();
			// The arguments run image URL, title, price text, deep link. The price is kept as text
			// with its currency sign, so it cannot be summed or compared as a number without
			// parsing.
			ProductDTO data = new ProductDTO(
					"http://cdn.shop.example/Product/30532/medium_175831_tu-lanh-bosch-kdn32vs004.jpg",
					"Tủ lạnh Bosch KDN32VS004", "6.490.000₫", "lansavel://product?id=1");
			list.add(data);
			ProductDTO data1 = new ProductDTO(
					"http://cdn.shop.example/Product/27726/medium_120645_tivi-led-samsung-ua40j5100-40-inch-1.jpg",
					"Tivi LED Samsung UA40J5100 40 inch", "9.900.000₫", "lansavel://product?id=2");
			list.add(data1);
			ProductDTO data2 = new ProductDTO(
					"http://cdn.shop.example/Product/29067/medium_147446_binh-tam-dan-tiep-ariston-_an30rmt.jpg",
					"Bình tắm gián tiếp Ariston AN30RMT", "2.799.000₫", "lansavel://product?id=3");
			list.add(data2);
			ProductDTO data3 = new ProductDTO(
					"http://cdn.shop.example/Product/28692/medium_140437_tivi-led-3d-sony-kdl43w800c-43inch.jpg",
					"Tivi LED 3D Sony KDL43W800C 43inch", "14.400.000₫", "lansavel://product?id=4");
			list.add(data3);
			ProductDTO data4 = new ProductDTO(
					"http://cdn.shop.example/Product/29246/medium_150994_samsung-galaxy-j7-j700-white.jpg",
					"Samsung Galaxy J7 J700 - Trắng", "5.988.000₫", "lansavel://product?id=5");
			list.add(data4);
			ProductDTO data5 = new ProductDTO(
					"http://cdn.shop.example/Product/20116/medium_108495_may-giat-lg-wd-9600.jpg",
					"Máy Giặt LG WD-9600", "10.290.000₫", "lansavel://product?id=6");
			list.add(data5);
			ProductDTO data6 = new ProductDTO(
					"http://cdn.shop.example/Product/26232/medium_95807_may-giat-toshiba-aw-e920lvwb-1.jpg",
					"Máy giặt Toshiba AW-E920LVW - Xanh", "5.290.000₫", "lansavel://product?id=7");
			list.add(data6);
			ProductDTO data7 = new ProductDTO(
					"http://cdn.shop.example/Product/28533/medium_136944_dan-am-thanh-blu-ray-3d-lg-bh5540t-5-1-1.jpg",
					"Dàn âm thanh Blu-ray 3D LG BH5540T 5.1", "6.490.000₫", "lansavel://product?id=8");
			list.add(data7);
			ProductDTO data8 = new ProductDTO(
					"http://cdn.shop.example/Product/23897/medium_56481_lovisongg20s11500x956.jpg",
					"Lò vi sóng GOLDSUN MWOG20S1 cơ có nướng 20L,...", "1.099.000₫", "lansavel://product?id=9");
			list.add(data8);
			// From here the entries repeat the image, title and price of ids 2 to 9 but carry ids
			// 10 to 17, so the id in the deep link is the only field that tells them apart.
			ProductDTO data9 = new ProductDTO(
					"http://cdn.shop.example/Product/27726/medium_120645_tivi-led-samsung-ua40j5100-40-inch-1.jpg",
					"Tivi LED Samsung UA40J5100 40 inch", "9.900.000₫", "lansavel://product?id=10");
			list.add(data9);
			ProductDTO data10 = new ProductDTO(
					"http://cdn.shop.example/Product/29067/medium_147446_binh-tam-dan-tiep-ariston-_an30rmt.jpg",
					"Bình tắm gián tiếp Ariston AN30RMT", "2.799.000₫", "lansavel://product?id=11");
			list.add(data10);
			ProductDTO data11 = new ProductDTO(
					"http://cdn.shop.example/Product/28692/medium_140437_tivi-led-3d-sony-kdl43w800c-43inch.jpg",
					"Tivi LED 3D Sony KDL43W800C 43inch", "14.400.000₫", "lansavel://product?id=12");
			list.add(data11);
			ProductDTO data12 = new ProductDTO(
					"http://cdn.shop.example/Product/29246/medium_150994_samsung-galaxy-j7-j700-white.jpg",
					"Samsung Galaxy J7 J700 - Trắng", "5.988.000₫", "lansavel://product?id=13");
			list.add(data12);
			ProductDTO data13 = new ProductDTO(
					"http://cdn.shop.example/Product/20116/medium_108495_may-giat-lg-wd-9600.jpg",
					"Máy Giặt LG WD-9600", "10.290.000₫", "lansavel://product?id=14");
			list.add(data13);
			ProductDTO data14 = new ProductDTO(
					"http://cdn.shop.example/Product/26232/medium_95807_may-giat-toshiba-aw-e920lvwb-1.jpg",
					"Máy giặt Toshiba AW-E920LVW - Xanh", "5.290.000₫", "lansavel://product?id=15");
			list.add(data14);
			ProductDTO data15 = new ProductDTO(
					"http://cdn.shop.example/Product/28533/medium_136944_dan-am-thanh-blu-ray-3d-lg-bh5540t-5-1-1.jpg",
					"Dàn âm thanh Blu-ray 3D LG BH5540T 5.1", "6.490.000₫", "lansavel://product?id=16");
			list.add(data15);
			ProductDTO data16 = new ProductDTO(
					"http://cdn.shop.example/Product/23897/medium_56481_lovisongg20s11500x956.jpg",
					"Lò vi sóng GOLDSUN MWOG20S1 cơ có nướng 20L,...", "1.099.000₫", "lansavel://product?id=17");
			list.add(data16);
		}
	}

}
