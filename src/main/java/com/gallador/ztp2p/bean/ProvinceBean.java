/*
 * Holds a region dictionary as nested data classes: a province code and name, its City entries,
 * each City's County entries, and BankAdd bank-branch entries, all Strings. City and BankAdd are
 * inner, not static, classes, so each instance needs an enclosing ProvinceBean, and a County needs
 * an enclosing City.
 */
package com.gallador.ztp2p.bean;

/** Region dictionary entry (province code and name) with its city, county and bank-branch entries. */
public class ProvinceBean {
	private String province;
	private String description;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Created through an outer instance, as province.new City(); the outer class keeps no list of
	 * its cities.
	 */
	public class City {
		private String city;
		private String description;

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public class County {
			private String county;
			/**
			 * County carries an id besides its county code and description.
			 */
			private String id;
			private String description;

			public String getCounty() {
				return county;
			}

			public void setCounty(String county) {
				this.county = county;
			}

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getDescription() {
				return description;
			}

			public void setDescription(String description) {
				this.description = description;
			}
		}
	}

	public class BankAdd {
		private String code;
		private String description;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
	}
}
