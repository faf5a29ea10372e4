package com.cydanex.meitu.model;

/**
 * Upload settings sent with the publish form data.
 */
public class PublishUploadInfo {
}
