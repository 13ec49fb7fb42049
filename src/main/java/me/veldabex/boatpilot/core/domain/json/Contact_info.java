/*
 * JSON holder for a landmark's contact details. Lombok generates a getter and setter per field,
 * and coordinates stay untyped.
 */
package me.veldabex.boatpilot.core.domain.json;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Contact_info {
    private String address;
    private List<String> phones;
    private String email;
    private String website;
    private String vhf;
    private Object coordinates;
}
