package com.cydanex.meitu.model;

/**
 * A phone-book contact who is not a user yet.
 */
public class PhoneBook {
    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
