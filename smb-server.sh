#!/usr/bin/env bash
# Starts Debian's smbd on 127.0.0.1:445 with one read-only share for the tests, set up in a
# folder of its own (/tmp/mgviewer-smb); `smb-server.sh stop` stops it. Starting
# stops an smbd that this script started before. Needs root and the samba package.
set -e
dir=/tmp/mgviewer-smb
user=mgviewer password=mgviewer-pw
# A second account whose password holds characters that a URL reserves.
user2=mgviewer2 password2='p@ss:w/rd#1'

stop() {
  if [ -f "$dir/pid/smbd.pid" ]; then
    pid=$(cat "$dir/pid/smbd.pid")
    if kill -TERM "$pid" 2>/dev/null; then
      while kill -0 "$pid" 2>/dev/null; do sleep 0.1; done
    fi
    rm -f "$dir/pid/smbd.pid"
  fi
}
stop
[ "$1" = stop ] && exit 0

# A one-page PDF whose page shows $2.
pdf() {
  local text="BT /F1 24 Tf 72 720 Td ($2) Tj ET" body="" offsets=() i
  local objs=("<< /Type /Catalog /Pages 2 0 R >>"
    "<< /Type /Pages /Kids [3 0 R] /Count 1 >>"
    "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>"
    "<< /Length ${#text} >>
stream
$text
endstream"
    "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
  body="%PDF-1.4"$'\n'
  for i in "${!objs[@]}"; do
    offsets+=(${#body})
    body+="$((i + 1)) 0 obj"$'\n'"${objs[i]}"$'\n'"endobj"$'\n'
  done
  printf '%s' "$body" > "$1"
  { echo "xref"; echo "0 $(( ${#objs[@]} + 1 ))"; echo "0000000000 65535 f "
    for i in "${offsets[@]}"; do printf '%010d 00000 n \n' "$i"; done
    echo "trailer << /Size $(( ${#objs[@]} + 1 )) /Root 1 0 R >>"; echo "startxref"; echo "${#body}"; echo "%%EOF"
  } >> "$1"
}

rm -rf "$dir/share"
mkdir -p "$dir"/{private,lock,state,cache,pid,ncalrpc,share/sub,share/empty}
chmod 755 "$dir"
pdf "$dir/share/manual.pdf" "Manual"
pdf "$dir/share/report.pdf" "Report"
pdf "$dir/share/sub/inner.pdf" "Inner"
echo "not a PDF" > "$dir/share/notes.txt"
chmod -R a+rX "$dir/share"

cat > "$dir/smb.conf" <<CONF
[global]
  server role = standalone server
  interfaces = lo
  bind interfaces only = yes
  disable netbios = yes
  smb ports = 445
  server min protocol = SMB2_02
  private dir = $dir/private
  lock directory = $dir/lock
  state directory = $dir/state
  cache directory = $dir/cache
  pid directory = $dir/pid
  ncalrpc dir = $dir/ncalrpc
  passdb backend = tdbsam:$dir/private/passdb.tdb
  log file = $dir/smbd.log
  load printers = no

[pdfshare]
  path = $dir/share
  read only = yes
  valid users = $user $user2
CONF

for account in "$user:$password" "$user2:$password2"; do
  name=${account%%:*} secret=${account#*:}
  id "$name" >/dev/null 2>&1 || useradd -M -N -s /usr/sbin/nologin "$name"
  printf '%s\n%s\n' "$secret" "$secret" | smbpasswd -c "$dir/smb.conf" -s -a "$name" >/dev/null
done
smbd -s "$dir/smb.conf" -D
for _ in $(seq 100); do
  (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null && exit 0
  sleep 0.1
done
echo "smbd did not start; see $dir/smbd.log" >&2
exit 1
