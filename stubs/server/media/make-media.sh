#!/bin/sh
# Stand-in media for the stub of the app's backend server (tests and the local start): regenerates
# the one HLS stream every stub content plays. A solid-colour video with silent audio, two
# variants (180p, 360p), two 2 s segments each. Needs Debian's ffmpeg; the output is byte-identical
# on every run, and ffmpeg is never needed at test time (the files are committed).
set -e
cd "$(dirname "$0")"
rm -rf v0 v1 master.m3u8
ffmpeg -hide_banner -loglevel error -y -threads 1 \
  -f lavfi -i "color=c=0x2a6f97:s=640x360:r=25:d=4" \
  -f lavfi -i "anullsrc=r=22050:cl=mono" \
  -filter_complex "[0:v]split=2[a][b];[a]scale=320:180[v0];[b]scale=640:360[v1];[1:a]asplit=2[a0][a1]" \
  -map "[v0]" -map "[a0]" -map "[v1]" -map "[a1]" -t 4 \
  -c:v libx264 -profile:v baseline -level:v 3.0 -pix_fmt yuv420p -preset veryfast \
  -g 50 -keyint_min 50 -sc_threshold 0 -x264-params threads=1 \
  -b:v:0 60k -b:v:1 120k -c:a aac -b:a 24k -ac 1 \
  -fflags +bitexact -flags:v +bitexact -flags:a +bitexact \
  -f hls -hls_time 2 -hls_list_size 0 -hls_playlist_type vod -hls_flags independent_segments \
  -master_pl_name master.m3u8 -var_stream_map "v:0,a:0 v:1,a:1" \
  -hls_segment_filename "v%v/seg%d.ts" "v%v/index.m3u8"
