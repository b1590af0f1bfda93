package vn.lansavel.tracking.deeplink.dto;

/**
 * One product of the shop: image URL, title, display price and its deep link.
 */
public class ProductDTO {
    public String image;
    public String name;
    /**
     * Display text with its currency, such as "14.400.000₫", not a number.
     */
    public String price;
    public String detail;

    public ProductDTO(String image, String name, String price, String detail) {
        this.image = image;
        this.name = name;
        this.price = price;
        this.detail = detail;
    }
}
