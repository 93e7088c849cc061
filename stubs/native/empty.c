/*
 * Stand-in for the camera SDK's helper libraries (avutil-55, swresample-2, avcodec-57,
 * avformat-57, swscale-4, avfilter-6, x264-155, yuv) that home.GuidefosActivity loads before
 * libCustomMediaStream.so: each is built from this file as an empty library, since the
 * stand-in stream (CustomMediaStream.c) needs none of them.
 */
typedef int fos_empty_library;
